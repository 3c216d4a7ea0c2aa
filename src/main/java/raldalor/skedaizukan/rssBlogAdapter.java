/*
 * Fills one list row per RssData with the member name, post title, date, member icon and a
 * favourite star. For each row, getView calls searchTitle, which matches the title against member
 * names and blog titles loaded once from the member database. On a match it sets the shared fields
 * nameKanji, nameEiji and dbKey. getDbIconImage and the star state read those fields, so
 * searchTitle must run before them. Icons are read from an image table, or downloaded by
 * ImageGetTask, kept in a static in-memory cache and stored as PNG bytes. Touching the star
 * inserts or deletes dbKey in the favourites table.
 */
package raldalor.skedaizukan;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import raldalor.resourse.Const;
import raldalor.util.BlogOshimenDBHelper;
import raldalor.util.BlogOshimenDaoDto;
import raldalor.util.BlogOshimenGetDao;
import raldalor.util.ImageDBHelper;
import raldalor.util.ImageDaoDto;
import raldalor.util.ImageGetDao;
import raldalor.util.MemberAllDataDto;
import raldalor.util.MemberDataDao;
import raldalor.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class rssBlogAdapter extends ArrayAdapter<RssData> {

	private Context context;

	private LayoutInflater mInflater;
	/** レイアウトID. */
	private int layoutID;

	/** It has MemberName. */
	private String nameKanji;
	/** It has MemberName. */
	private String nameEiji;
	/** It has DBKey. */
	private String dbKey;
	/** Suggested OshimenDto. */
	private BlogOshimenGetDao blogOshimenGetDao;
	/** Image DAO data object. */
	private ImageGetDao dao;

	private MemberDataDao mddao;
	/**
	 * メンバーごとの名前とブログタイトルのリスト。<br />
	 *
	 */
	private List<Map<String, Object>> blogMapList;

	/**
	 * Passes only the row layout to the superclass and leaves context, mInflater and layoutID
	 * unset.
	 */
	public rssBlogAdapter(Activity activity) {
		super(activity, R.layout.rss_blog_list);
	}

	/**
	 * context is used for resources, toasts and opening every database; layoutID is inflated for
	 * each new row.
	 */
	public rssBlogAdapter(Context context, int textViewResourceId,
			List<RssData> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		// LayoutInflaterを生成
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// レイアウトのIDを取得
		this.layoutID = textViewResourceId;
	}

	public void add(String object) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final String title;
		final RssData rssData;
		// Reset to empty so that a title matching no member gives an empty key, not the key left
		// from the previous row.
		dbKey = "";

		// 特定の行(position)のデータを得る
		// get現在のデータ
		// convertView = nullの場合の処理、convertViewの再利用・共有
		if (convertView == null) {
			// 「XMLから」「Viewオブジェクトを」作成
			convertView = mInflater.inflate(layoutID, null);

			// ViewHolderを生成
			holder = new ViewHolder();
			holder.siteTitle = (TextView) convertView
					.findViewById(R.id.site_title);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.icon_image);
			holder.star = (ImageView) convertView.findViewById(R.id.star);

			// ViewHolderをセット
			convertView.setTag(holder);
		} else {
			// ViewHolderを再利用
			holder = (ViewHolder) convertView.getTag();
		}

		rssData = this.getItem(position);
		if (rssData != null) {
			title = rssData.title;

			// set title
			nameKanji = null;
			nameEiji = null;
			// The fields must be cleared just before this call: searchTitle skips the blog-title
			// test once nameKanji is set, and it writes the fields only on a match.
			searchTitle(title);
			holder.siteTitle.setText(nameKanji);
			holder.title.setText(title);

			// set date
			holder.date.setText(rssData.date);
			// set nowloading image
			holder.iconImage.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.nowloading));
			// get member image
			if (Utility.isNull(nameEiji)) {
				// With no match the icon key becomes "ske48_icon", read or downloaded like any
				// member icon.
				nameEiji = "ske48";
			}
			getDbIconImage(holder.iconImage);

			// set star suggest
			final String blogKey = dbKey;
			// blogKey, copied just above, fixes this row's key for the listener, because the dbKey
			// field changes on every later bind and on every star touch. The favourites DAO is
			// opened on the first row and reused.
			if (Utility.isNull(blogOshimenGetDao)) {
				SQLiteDatabase db = (new BlogOshimenDBHelper(context, null,
						1)).getWritableDatabase();
				blogOshimenGetDao = new BlogOshimenGetDao(db);
			}
			if (!Utility.isNull(blogOshimenGetDao.findByName(dbKey))) {
				holder.star.setImageDrawable(context.getResources().getDrawable(
						R.drawable.star));
			}else{
				holder.star.setImageDrawable(context.getResources().getDrawable(
						R.drawable.star_off));
			}
			// add touch listener
			holder.star.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// v is the star itself, whose own id matches, so this lookup returns it.
					ImageView starView = (ImageView) v.findViewById(R.id.star);

					// Only ACTION_DOWN toggles, and returning true consumes the rest of the
					// gesture, so one touch gives exactly one toggle.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						nameKanji = null;
						nameEiji = null;
						// Runs again here only to refuse non-members; the key used below is still
						// the blogKey captured at bind time.
						boolean searchFlg = searchTitle(title);
						if (!searchFlg) {
							Toast.makeText(context, "メンバー以外は登録できません",
									Toast.LENGTH_LONG).show();
						} else {
							// A missing key is inserted and the star lit; an existing key is
							// deleted and the star turned off.
							if (Utility.isNull(blogOshimenGetDao
									.findByName(blogKey))) {
								Toast.makeText(context, "推しメン登録しました",
										Toast.LENGTH_LONG).show();
								blogOshimenGetDao.insert(new BlogOshimenDaoDto(blogKey));
								starView.setImageResource(R.drawable.star);
							} else {
								Toast.makeText(context, "推しメン登録を解除しました",
										Toast.LENGTH_LONG).show();
								blogOshimenGetDao.delete(blogKey);
								starView.setImageResource(R.drawable.star_off);
							}
						}
					}
					return true;
				}
			});
		}
		return convertView;
	}

	/**
	 * ViewHolder.<br />
	 *
	 * ビューを保持する
	 *
	 */
	class ViewHolder {
		/** Site Title TextView. **/
		TextView siteTitle;
		/** Title TextView. **/
		TextView title;
		/** Date TextView. **/
		TextView date;
		/** Member Icon ImageView. **/
		ImageView iconImage;
		/** Suggested Star ImageView. **/
		ImageView star;
	}

	/**
	 * パラメータのimageViewにアイコン画像を設定する。<br />
	 * アイコン画像がすでにある場合はDAOより取得。<br />
	 * アイコン画像がない場合はURLより取得、DAOに設定。<br />
	 *
	 * @param imageView
	 */
	private void getDbIconImage(ImageView imageView) {
		// The image DAO is opened once on a readable database and reused for every row.
		if (Utility.isNull(dao)) {
			SQLiteDatabase db = (new ImageDBHelper(this.context, null,
					1)).getReadableDatabase();
			dao = new ImageGetDao(db);
		}
		ImageDaoDto imageDto = dao.findByName(nameEiji+"_icon");
		if(Utility.isNull(imageDto)){
			StringBuilder sb = new StringBuilder();

			// The download URL is a fixed head, then nameEiji, then a fixed suffix, both taken
			// from Const.
			sb.append(Const.ALL_URL.URL_HEAD_BIG.getStr());
			sb.append(nameEiji);
			sb.append(Const.ALL_URL.URL_KAKUCHOSHI.getStr());

			String iconImage = sb.toString();
			try {
				// The URL is set as the tag before the task is built; the task copies it and later
				// draws only if the tag still matches, so a recycled row never shows another
				// member's icon.
				imageView.setTag(iconImage);
				new ImageGetTask(imageView, nameEiji+"_icon").execute(iconImage);
			} catch (Exception e) {
				imageView.setImageResource(R.drawable.noimage);
			}
		}else{
			// Clearing the tag makes any pending download for this view fail its tag check, so it
			// cannot overwrite the stored icon.
			imageView.setTag(null);
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageDto.getImage(), 0, imageDto.getImage().length));
		}
	}

	/**
	 * パラメータのタイトルにメンバーネームまたはブログタイトルが含まれている場合、<br />
	 * 該当メンバーのデータを設定する。<br />
	 * @param title
	 * @return 該当メンバーがいた場合true
	 */
	private boolean searchTitle(String title){
		// The member list is built on the first call and reused, unless it is supplied through
		// setBlogMapList.
		if(Utility.isNull(blogMapList)){
			blogMapList = new ArrayList<Map<String, Object>>();

			mddao = Utility.initMDDB(context);
			List<MemberAllDataDto> list = mddao.getBlogTitleForAll();
			Map<String, Object> blogMap;
			for(MemberAllDataDto dto: list){
				blogMap = new HashMap<String, Object>();
				blogMap.put("kanjiName", dto.getKanji_name());
				blogMap.put("eijiName", dto.getEiji_name());
				blogMap.put("blogTitle", dto.getBlog_title());
				blogMapList.add(blogMap);
			}
		}

		String baseTitle = Utility.modify(title);

		//同じ人が複数名のケースのために全件ループ。3.検索の最後はkanjiNameの検索。その後ループを抜ける
		for(Map<String, Object> map: blogMapList){
			//1.一応nullチェック
			if(!Utility.isNull(map.get("blogTitle").toString())){
				//2.blogTitleがある場合はblogTitleとkanjiName検索。blogTitleの判定を優先。
				String[] blogTitles = ((String)map.get("blogTitle")).split(",");
				if(Utility.isNull(nameKanji)){
					for(String blogTitle: blogTitles){
						if(baseTitle.indexOf(blogTitle)!=-1){
							setBlogData(map);
							return true;
						}
					}
				}
				if(nameKanji!=null){
					break;
				}
			}
			//3.検索の最後はkanjiNameの検索。その後ループを抜ける
			if(baseTitle.indexOf(map.get("kanjiName").toString())!=-1){
				setBlogData(map);
				return true;
			}
		}
		return false;
	}

	/**
	 * With blogTitle "A,B" and kanjiName "K", dbKey becomes "A,B,K"; with no blog title it is just
	 * "K".
	 */
	private void setBlogData(Map<String, Object> map){
		nameKanji = (String)map.get("kanjiName");
		nameEiji = (String)map.get("eijiName");
		String blogTitle = (String)map.get("blogTitle");
		if(Utility.isNull(blogTitle)){
			dbKey = nameKanji;
		}else{
			dbKey = blogTitle+ "," + nameKanji;
		}
	}

	public List<Map<String, Object>> getBlogMapList() {
		return blogMapList;
	}

	public void setBlogMapList(List<Map<String, Object>> blogMapList) {
		this.blogMapList = blogMapList;
	}


	/**
	 * 画像キャッシュ
	 *
	 */
	public static class ImageCache {
		/**
		 * Static, so every rssBlogAdapter shares one URL-keyed map; entries are never evicted, and
		 * clearCache swaps in a new map.
		 */
		private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

		/**
		 * get Bitmap
		 *
		 * @param url
		 * @return
		 */
		public static Bitmap getImage(String url) {
			// Returns null both for an unknown URL and for a stored null bitmap, so a failed
			// decode is downloaded again.
			if (cache.containsKey(url)) {
				return cache.get(url);
			} else {
				return null;
			}
		}

		/**
		 * set Bitmap
		 *
		 * @param url
		 * @param bitmap
		 */
		public static void setImage(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}

		/**
		 * clear cache
		 *
		 */
		public void clearCache() {
			cache = new HashMap<String, Bitmap>();
		}
	}

	/**
	 * 画像取得クラス
	 *
	 */
	class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView image;

		private String tag;

		private String name;

		/**
		 * コンストラクタ
		 *
		 * @param image
		 */
		public ImageGetTask(ImageView image, String name) {
			this.image = image;
			// 非同期処理で、どのImageViewに設定するかを識別するためのユニークな情報を持たせる。
			this.tag = image.getTag().toString();
			this.name = name;
		}

		/**
		 * do in background
		 */
		@Override
		protected Bitmap doInBackground(String... url) {
			// Locking on the shared context makes downloads from this adapter run one at a time.
			synchronized (context) {
				try {
					// キャッシュ画像があれば取得
					Bitmap bitmap = ImageCache.getImage(url[0]);
					if (bitmap == null) {
						try (InputStream in = new URL(url[0]).openStream()) {
							bitmap = BitmapFactory.decodeStream(in);
						}
						// キャッシュに画像を登録
						ImageCache.setImage(url[0], bitmap);
					}
					return bitmap;
				} catch (MalformedURLException e) {
					return null;
				} catch (IOException e) {
					return null;
				}
			}
		}

		/**
		 * on post execute
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			// urlでのイメージの取得が終わった後に呼ばれる。
			// どのImageViewを対象にしているかはユニーク識別子(tag)をつけて保持しているので、その情報を参照する。
			if (this.tag.equals(this.image.getTag())) {
				if (result != null) {

					image.setImageBitmap(result);
					// Opens the image DAO here if no row has opened it yet.
					if(Utility.isNull(dao)){
						SQLiteDatabase db = (new ImageDBHelper(context, null,
								1)).getWritableDatabase();
						dao = new ImageGetDao(db);
					}
					// setting bitmap image
					dao.insert(setData(result, name));
				} else {
					image.setImageDrawable(context.getResources().getDrawable(
							R.drawable.noimage));
				}
			}
		}

		/**
		 * set data
		 *
		 * @param bitmap
		 *            イメージ
		 * @param name
		 *            名前
		 * @return 画像DTO
		 */
		private ImageDaoDto setData(Bitmap bitmap, String name) {
			ImageDaoDto dto = new ImageDaoDto();

			dto.setName(name);
			dto.setImage(bitmapToBlob(bitmap));

			return dto;
		}

		/**
		 * bitmap to blob
		 *
		 * @param bitmap
		 * @return byte[]
		 */
		private byte[] bitmapToBlob(Bitmap bitmap) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return out.toByteArray();
		}
	}
}

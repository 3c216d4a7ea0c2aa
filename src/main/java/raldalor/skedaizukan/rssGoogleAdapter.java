/*
 * Fills one list row per RssData with a cleaned name, a shortened description, the date, an icon
 * and a favourite star. The cleaned name is the single key for this row: the icon is stored as
 * "googleIcon" plus the name, and the favourites table holds the name itself. Each bind opens the
 * image database, looks up the icon and closes it again. A missing icon is downloaded from
 * rssData.imageUrl by ImageGetTask, kept in a static URL cache and saved as PNG. Touching the star
 * inserts or deletes the name.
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

import raldalor.util.GoogleOshimenDBHelper;
import raldalor.util.GoogleOshimenDaoDto;
import raldalor.util.GoogleOshimenGetDao;
import raldalor.util.ImageDBHelper;
import raldalor.util.ImageDaoDto;
import raldalor.util.ImageGetDao;
import raldalor.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class rssGoogleAdapter extends ArrayAdapter<RssData> {

	private Context context;

	private LayoutInflater mInflater;
	/** レイアウトID. */
	private int layoutID;

	private GoogleOshimenGetDao googleOshimenGetDao;

	//以下文字列(カンマ区切り)を名前タイトルから削除
	private static final String REMOVE_STRING = "Google\\+, @, ";
	private String[] removeString;

	/**
	 * Passes only the row layout to the superclass and leaves context, mInflater, layoutID and
	 * removeString unset.
	 */
	public rssGoogleAdapter(Activity activity) {
		super(activity, R.layout.rss_google_list);
	}

	public rssGoogleAdapter(Context context, int textViewResourceId,
			List<RssData> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		// LayoutInflaterを生成
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// レイアウトのIDを取得
		this.layoutID = textViewResourceId;

		removeString = REMOVE_STRING.split(", ");
	}

	public void add(String object) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final String dbKey;
		final RssData rssData;

		// 特定の行(position)のデータを得る
		// get現在のデータ
		// convertView = nullの場合の処理、convertViewの再利用・共有
		if (convertView == null) {
			// 「XMLから」「Viewオブジェクトを」作成
			convertView = mInflater.inflate(layoutID, null);

			// ViewHolderを生成
			holder = new ViewHolder();
			holder.nameTitle = (TextView) convertView
					.findViewById(R.id.name_title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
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
			// get nameTitle
			dbKey = removeString(rssData.nameTitle);
			holder.nameTitle.setText(dbKey);

			//get desc
			String description = rssData.description.trim();

			// A description of 50 or more characters keeps its first 49 and gets "…", so a
			// 60-character text becomes 50 characters long.
			if (description.length() >= 50) {
				description = description.substring(0, 50-1) + "…";
			}
			holder.desc.setText(description);

			// set date
			holder.date.setText(rssData.date);
			// set nowloading image
			holder.iconImage.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.nowloading));
			// get icon image
			SQLiteDatabase db = (new ImageDBHelper(context, null,
					1)).getReadableDatabase();
			// This DAO lives only for this lookup; the database is closed right after.
			ImageGetDao dao = new ImageGetDao(db);
			ImageDaoDto imageDto = dao.findByName("googleIcon"+dbKey);
			db.close();
			if(Utility.isNull(imageDto)){
				String iconImage = rssData.imageUrl;
				try {
					// The tag marks which download this view is waiting for; a task whose tag no
					// longer matches when it finishes leaves the view alone.
					holder.iconImage.setTag(iconImage);
					new ImageGetTask(holder.iconImage, "googleIcon"+dbKey).execute(iconImage);
				} catch (Exception e) {
					holder.iconImage.setImageResource(R.drawable.noimage);
				}
			}else{
				// Clearing the tag makes any pending download for this recycled view fail its tag
				// check.
				holder.iconImage.setTag(null);
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageDto.getImage(), 0, imageDto.getImage().length);
				holder.iconImage.setImageBitmap(bitmap);
			}
			//set star suggest
			if (Utility.isNull(googleOshimenGetDao)) {
				SQLiteDatabase googleDb = (new GoogleOshimenDBHelper(context, null,
						1)).getWritableDatabase();
				googleOshimenGetDao = new GoogleOshimenGetDao(googleDb);
			}
			if (!Utility.isNull(googleOshimenGetDao.findByName(dbKey))) {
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

					// Only ACTION_DOWN toggles, and returning true consumes the gesture, so each
					// touch toggles once: a missing key is inserted, an existing one deleted.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (Utility.isNull(googleOshimenGetDao
								.findByName(dbKey))) {
							Toast.makeText(context, context.getString(R.string.oshimen_toroku),
									Toast.LENGTH_LONG).show();
							googleOshimenGetDao.insert(new GoogleOshimenDaoDto(dbKey));
							starView.setImageResource(R.drawable.star);
						} else {
							Toast.makeText(context, context.getString(R.string.oshimen_kaijo),
									Toast.LENGTH_LONG).show();
							googleOshimenGetDao.delete(dbKey);
							starView.setImageResource(R.drawable.star_off);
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
		/** Name Title TextView. **/
		TextView nameTitle;
		/** Description TextView. **/
		TextView desc;
		/** Date TextView. **/
		TextView date;
		/** Member Icon ImageView. **/
		ImageView iconImage;
		/** Suggested Star ImageView. **/
		ImageView star;
	}


	/**
	 * パラメータの文字列を予め定義された文字列に従い置換する
	 * @param title
	 *
	 * @return String
	 */
	private String removeString(String title){

		//REMOVE_STRINGで指定された文字列をすべて削除
		for(int i = 0; i < removeString.length; i++){
			// replaceAll treats each entry as a regex, which is why the plus is escaped. For
			// example, "Google+ @Name" becomes "@Name" after trimming, then "Name".
			title = title.replaceAll(removeString[i], "");
			title = title.trim();
		}
		return title;
	}


	/**
	 * 画像キャッシュ
	 *
	 */
	public static class ImageCache {
		/**
		 * This map is separate from the one in rssBlogAdapter; it is shared by every
		 * rssGoogleAdapter and is never evicted.
		 */
		private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

		/**
		 * get Bitmap
		 *
		 * @param url
		 * @return
		 */
		public static Bitmap getImage(String url) {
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
					// Opens a writable database for this one insert and closes it afterwards, so
					// the next bind finds the icon stored.
					SQLiteDatabase db = (new ImageDBHelper(context, null,
							1)).getWritableDatabase();
					// setting bitmap image
					ImageGetDao dao = new ImageGetDao(db);
					dao.insert(setData(result, name));
					db.close();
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

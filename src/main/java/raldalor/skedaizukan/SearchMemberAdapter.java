/*
 * Fills each row of a member search result with the member's kanji name, team and a photo. The
 * photo URL is built from the member's romanized name between two fixed URL parts. Images load in
 * an ImageGetTask and are kept in a static map of SoftReferences shared by every adapter instance.
 * The URL is stored as the ImageView's tag, so a task whose view has since been recycled for
 * another row skips its result.
 */
package raldalor.skedaizukan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import raldalor.resourse.Const;
import raldalor.util.MemberDataDto;
import raldalor.util.RssNewsDao;
import raldalor.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * メンバーとチームを検索した結果を表示します。
 */
public class SearchMemberAdapter extends ArrayAdapter<MemberDataDto> {
	private LayoutInflater mInflater;
	private int layoutID;
	private RssNewsDao dao;
	private Context context;

	public SearchMemberAdapter(Context context, int textViewResourceId, List<MemberDataDto> objects){
		super(context, textViewResourceId,objects);
		this.context = context;

		// The inflater and layout ID are set only by this constructor; getView depends on both.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutID = textViewResourceId;
	}

	public void add( String str ) {
	}

	public SearchMemberAdapter( Activity activity ){
		super( activity, R.layout.search_list );
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reuses a recycled row view when the ListView supplies one and inflates a new one only
		// otherwise.
		if (Utility.isNull(view)) {
			view = mInflater.inflate(layoutID, null);
		}
		MemberDataDto item = getItem(position);
		if (item != null) {
			((TextView) view.findViewById(R.id.name))
			.setText(item.kanji_name);
			((TextView) view.findViewById(R.id.team)).setText(item.team);
			// 画像表示
			ImageView imageView = (ImageView) view.findViewById(R.id.icon_image);
			// Shows the loading placeholder straight away, so a recycled row never keeps the
			// previous member's photo while the new one loads.
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nowloading));
			// 通信用URL
			String url = Const.ALL_URL.URL_HEAD_BIG.getStr() + item.eiji_name + Const.ALL_URL.URL_KAKUCHOSHI.getStr();

			try {
				// The tag must be set before the task is built, because the task's constructor
				// copies it for the later comparison in onPostExecute.
				imageView.setTag(url);
				ImageGetTask task = new ImageGetTask(imageView);
				task.execute(url);
			} catch (Exception e) {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.noimage));
			}

		} else {
			((TextView) view.findViewById(R.id.name)).setText("");
			((TextView) view.findViewById(R.id.team)).setText("");
		}
		return view;
	}

	public RssNewsDao getDao() {
		return dao;
	}

	public void setDao(RssNewsDao dao) {
		this.dao = dao;
	}

	/**
	 * 画像キャッシュ〔クラスメンバ〕
	 */
	public static class ImageCache {

		/**
		 * Static, so cached bitmaps outlive any one adapter; SoftReferences let the system reclaim
		 * them under memory pressure, after which getImage returns null.
		 */
		private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

		/**
		 * キャッシュから画像を取得
		 * 
		 * @param url
		 */
		public static Bitmap getImage(String url) {
			// Returns null both when the URL was never cached and when its bitmap has been
			// collected, so callers treat both as a miss and download again.
			if (cache.containsKey(url)) {
				SoftReference<Bitmap> softRef = cache.get(url);
				if (!Utility.isNull(softRef)) {
					return softRef.get();
				}
			}
			return null;
		}

		/**
		 * キャッシュに画像をセット。
		 * 
		 * @param key
		 * @param bmp
		 */
		public static void setImage(String key, Bitmap bmp) {
			cache.put(key, new SoftReference<Bitmap>(bmp));
		}

		/**
		 * キャッシュをクリアします。
		 * 
		 */
		public void clearCache() {
			// Swaps the shared static map for an empty one, which drops every cached image for all
			// instances.
			cache = new HashMap<String, SoftReference<Bitmap>>();
		}
	}

	/**
	 * 画像取得用スレッド
	 */
	class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView image;
		private String tag;

		public ImageGetTask(ImageView image) {
			this.image = image;
			this.tag = this.image.getTag().toString();
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			// Locking on the adapter's context makes downloads started by this adapter run one at
			// a time, and lets a second task for the same URL find the first one's cached bitmap.
			synchronized (context) {
				InputStream is = null;
				try {
					/** キャッシュにあればキャッシュから、無ければUrlから画像を取得 */
					Bitmap cacheImage = ImageCache.getImage(args[0]);
					if (cacheImage == null) {
						URL url = new URL(args[0]);
						is = url.openStream();
						// decodeStream may return null for unreadable data; that null is cached
						// and returned, so onPostExecute shows the no-image picture.
						Bitmap bmp = BitmapFactory.decodeStream(is);
						ImageCache.setImage(args[0], bmp);
						return bmp;
					} else {
						return cacheImage;
					}
				} catch (MalformedURLException e) {
					return null;
				} catch (IOException e) {
					return null;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			/* Tagが一致しないなら表示しないで終了 */
			if (!this.tag.equals(image.getTag())) {
				return;
			}
			/* 画像取得失敗時はnoimageを表示 */
			if( result != null ){
				image.setImageBitmap(result);
			}else{
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.noimage));
			}

		}

	}
}

/*
 * Loads a bitmap for the URL passed as the first execute argument, from a process-wide map of soft
 * references or, on a miss, by downloading and decoding it on the background thread. On the UI
 * thread the bitmap becomes the background of the given view. When a title was supplied,
 * Utility.setData also turns the bitmap into a record that is inserted into the image database.
 * The constructors differ only in which of resources and title they set, leaving the rest null.
 */
package raldalor.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class BackImageGetTask extends AsyncTask<String, Void, Bitmap> {

	private View image;
	private Context context;
	private Resources resources;
	private String title;

	public BackImageGetTask(View image, Context context) {
		this.image = image;
		this.context = context;
	}

	public BackImageGetTask(View image, Context context, Resources resources) {
		this.image = image;
		this.context = context;
		this.resources = resources;
	}

	public BackImageGetTask(View image, Context context, Resources resources, String title) {
		this.image = image;
		this.context = context;
		this.resources = resources;
		this.title = title;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Tasks that share the same Context object run this block one at a time, so they never
		// read and write the static cache map concurrently.
		synchronized (context) {
			try {
				Bitmap bmp = ImageCache.getImage(params[0]);
				if (bmp == null) {
					try (InputStream in = new URL(params[0]).openStream()) {
						bmp = BitmapFactory.decodeStream(in);
					}
					// A null decode result is stored too; its reference then yields null, so the
					// next lookup treats it as a miss and downloads again.
					ImageCache.setImage(params[0], bmp);
					return bmp;
				} else {
					return bmp;
				}
			} catch (MalformedURLException e) {
				// Bad URLs and network failures both end with a null bitmap handed to
				// onPostExecute.
				return null;
			} catch (IOException e) {
				return null;
			}
		}
	}


	@Override
	protected void onPostExecute(Bitmap result) {
		setBackground(image, result);
		if (!Utility.isNull(title)) {
			ImageDBHelper dbHelper = new ImageDBHelper(context, null, 1);
			//SQliteからデータ取り出す
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ImageGetDao dao = new ImageGetDao(db);

			//DBいきに変換する
			ImageDaoDto dto = Utility.setData(result, title);
			if (!Utility.isNull(dto)) {
				//DBに保存する
				dao.insert(dto);
			}
			db.close();
		}
	}

	/**
	 * 特定Viewに背景イメージを設定する
	 * @param view  特定のView
	 * @param image 背景イメージ
	 */
	public View setBackground(View view, Bitmap image) {
		BitmapDrawable bmpDrawable = new BitmapDrawable(resources, image);
		// View.setBackground exists only from API level 16, so older devices use
		// setBackgroundDrawable instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(bmpDrawable);
		} else {
			view.setBackground(bmpDrawable);
		}
		return view;
	}

	public static class ImageCache {
		private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

		public static Bitmap getImage(String url) {
			// The garbage collector may clear a soft reference under memory pressure; get then
			// returns null and the caller downloads the image again.
			if (cache.containsKey(url)) {
				SoftReference<Bitmap> sftBmp = cache.get(url);
				if (!Utility.isNull(sftBmp)) {
					return sftBmp.get();
				}
			}
			return null;
		}

		public static void setImage(String url, Bitmap bmp) {
			cache.put(url, new SoftReference<Bitmap>(bmp));
		}

		public void clearCache() {
			cache = new HashMap<String, SoftReference<Bitmap>>();
		}
	}

	public void add(String title) {

	}


}

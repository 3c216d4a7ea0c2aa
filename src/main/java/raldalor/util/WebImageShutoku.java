/*
 * Downloads one image off the main thread, shows it in the given ImageView, and stores it in the
 * image cache under the given name. A failed download shows the noimage drawable and caches
 * nothing.
 */
package raldalor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import raldalor.skedaizukan.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Webから画像を取得して表示し、画像DBに名前で保存する
 */
public class WebImageShutoku extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;
	private Context context;
	private String name;

	public WebImageShutoku(ImageView imageView, Context context, String name) {
		this.imageView = imageView;
		this.context = context;
		this.name = name;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first URL is used. A malformed URL or a read error is an IOException and yields
		// null, and so does data that BitmapFactory cannot decode.
		try (InputStream in = new URL(urls[0]).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result == null) {
			imageView.setImageResource(R.drawable.noimage);
			return;
		}
		imageView.setImageBitmap(result);
		// Runs on the main thread. Utility.setData encodes the bitmap as PNG before the insert,
		// and it never gets null here because a null result returned above.
		ImageGetDao dao = new ImageGetDao(new ImageDBHelper(context, null, 1).getWritableDatabase());
		dao.insert(Utility.setData(result, name));
	}
}

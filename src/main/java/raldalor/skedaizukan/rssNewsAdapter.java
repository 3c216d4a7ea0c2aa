/*
 * Fills a news list whose rows at positions 7, 14, 21 and so on are native ad rows, while all
 * other rows show an article's site title, title, date, thumbnail and favorite star. Thumbnails
 * load through ImageGetTask, which checks the static soft-reference ImageCache before downloading.
 * The URL kept in the ImageView tag decides whether a finished download is still applied. The star
 * reads and toggles favorites through an RssNewsDao, created on the first article row unless
 * setDao supplied one. Ad rows pick one of two ad clients at random, and successfully received ads
 * are kept so they can be redrawn when a client reports too many calls.
 */
package raldalor.skedaizukan;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import raldalor.util.RssNewsDBHelper;
import raldalor.util.RssNewsDao;
import raldalor.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeListListener;
import net.nend.android.NendAdNativeViewBinder;
import net.nend.android.NendAdNativeViewHolder;

/**
 * News
 * タイトルリストのAdapterクラス
 */
public class rssNewsAdapter extends ArrayAdapter<RssData>{

	/** LayoutInflater */
	private LayoutInflater mInflater;

	/** Context *サムネイル生成に使う */
	private Context context;

	/** xmlに記載されているレイアウト */
	private int layoutID;

	/** Nend広告 Handler */
	private Handler mHandler = new Handler();

	/** Nend広告 バインダ */
	private NendAdNativeViewBinder mBinder;

	/** Nend広告 クライアント */
	private NendAdNativeClient mClient_1;
	/**
	 * Both clients are set up with their own spot id and key by initNendNative, and getView picks
	 * one at random for each ad row.
	 */
	private NendAdNativeClient mClient_2;

	/** 広告 読み込み済みリスト */
	private ArrayList<NendAdNative> mLoadedAd = new ArrayList<NendAdNative>();

	/** Dao */
	private RssNewsDao dao;
	/**
	 * View type values returned by getItemViewType and switched on in getView.
	 */
	private final int NORMAL  = 0;
	private final int AD      = 1;

	/**
	 * Created on the first ad row, then used both for the ad row's date offset and for choosing an
	 * ad client.
	 */
	private Random rnd;

	private SimpleDateFormat sdf = null;

	/**
	 * コンストラクタ (Activityから生成)
	 * @param activity
	 */
	public rssNewsAdapter(Activity activity) {
		// Only the three-argument constructor sets context, mInflater, layoutID and the ad
		// clients, all of which getView uses.
		super(activity, R.layout.rss_news_list);
	}

	/**
	 * コンストラクタ (Fragmentから生成)
	 * @param context コンテキスト
	 * @param layoutID レイアウトID
	 * @param item Listデータ
	 */
	public rssNewsAdapter(Context context, int layoutID, List<RssData> item) {
		super(context, layoutID, item);
		this.context = context;
		mInflater = (LayoutInflater)context
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// context is assigned before initNendNative runs, because that method reads the spot ids
		// and keys from its string resources.
		this.layoutID = layoutID;

//		アドビンダー初期化
		initNendNative();
	}

	public void add(String object) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not reused, so each row gets
		// a fresh ViewHolder as its tag.
		View nextConvertView = null;
		switch (getItemViewType(position)) {
		case NORMAL:
//			ビューの初期化
			nextConvertView = mInflater.inflate(layoutID, null);

//			ビューホルダー設定
			ViewHolder holder  = new ViewHolder();
			holder.siteTitle = (TextView)nextConvertView.findViewById(R.id.site_title);
			holder.title = (TextView)nextConvertView.findViewById(R.id.title);
			holder.date = (TextView)nextConvertView.findViewById(R.id.date);
			holder.kijiImage = (ImageView)nextConvertView.findViewById(R.id.kiji_image);
			holder.star = (ImageView)nextConvertView.findViewById(R.id.star);

			nextConvertView.setTag(holder);

//			リストビューの行に要素をセット
			RssData item = getItem(position);
			if(item != null){
				holder.siteTitle.setText(item.siteTitle);
				holder.title.setText(item.title);
				holder.date.setText(item.date);

//			サムネイルイメージ
				holder.kijiImage.setImageDrawable(context.getResources().getDrawable(R.drawable.nowloading));
				// For this list the item's description field carries the thumbnail URL.
				String imageUrl = item.description;

				/**
				 * サムネイル画像を非同期処理で表示
				 *
				 * ImageViewのタグにURLを保持し、取得完了時にタグが一致する場合のみ画像をセットする。
				 */
				try {
					// The tag must be set before the task is built, since its constructor reads
					// the URL back from the tag; a null URL makes that toString throw, which lands
					// in the catch and shows the noimage drawable.
					holder.kijiImage.setTag(imageUrl);
					new ImageGetTask(holder.kijiImage).execute(imageUrl);
				}catch(Exception e) {
					holder.kijiImage.setImageDrawable(context.getResources().getDrawable(R.drawable.noimage));
				}

				// Opened from a writable database on the first article row that needs it, then
				// shared by every later row and star listener.
				if(Utility.isNull(dao)) {
					RssNewsDBHelper rssNewsHelper = new RssNewsDBHelper(context, null, 1);
					SQLiteDatabase db = rssNewsHelper.getWritableDatabase();
					dao = new RssNewsDao(db);
				}
//				お気に入りに登録されているならスターマーク表示
				holder.star.setImageDrawable(context.getResources().getDrawable(
						!Utility.isNull(dao.findByTitle(item.title)) ? R.drawable.star : R.drawable.star_off));
				holder.star.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Looks the item up again at touch time, using the position captured by
						// this getView call.
						RssData rssData = getItem(position);
						ImageView star = (ImageView)v.findViewById(R.id.star);
						// Only ACTION_DOWN toggles the favorite; returning true for every action
						// consumes the whole touch.
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							// Favorites are keyed by title: with no stored record the item is
							// inserted and the star turned on, otherwise the record is deleted by
							// title and the star turned off.
							if(Utility.isNull(dao.findByTitle(rssData.title))) {
//								登録
								Toast.makeText(context, context.getString(R.string.okiniiri_toroku), Toast.LENGTH_LONG).show();
								dao.insert(rssData);
								star.setImageResource(R.drawable.star);
							}else {
//								削除
								Toast.makeText(context, context.getString(R.string.okiniiri_kaijo), Toast.LENGTH_LONG).show();
								dao.delete(rssData.title);
								star.setImageResource(R.drawable.star_off);
							}
						}
						return true;
					}
				});
			}else{
				// For a null item only title and date are cleared; site title, thumbnail and star
				// are left as inflated.
				holder.title.setText("");
				holder.date.setText("");
			}
			break;
		case AD:
			nextConvertView = LayoutInflater.from(getContext()).inflate(R.layout.native_ad_left_row, parent, false);
			if(Utility.isNull(sdf)) {
				sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			}
			if(Utility.isNull(rnd)) {
				rnd = new Random();
			}
			// nextInt(600) yields 0 to 599, which is negated into a past offset; a draw of 125
			// passes -125 to Utility.addMinute, and the result is formatted with the pattern
			// above.
			String dateStr = sdf.format(Utility.addMinute(rnd.nextInt(600) * -1).getTime());
			TextView dateView = (TextView)nextConvertView.findViewById(R.id.ad_date);
			dateView.setText(dateStr + " ");

//			Nend設定
			NendAdNativeViewHolder nendHolder = mBinder.createViewHolder(nextConvertView);
			nextConvertView.setTag(nendHolder);
			int clientCount = 2;
			// With clientCount 2, nextInt returns 0 or 1, so each client serves roughly half of
			// the ad rows.
			if (rnd.nextInt(clientCount) == 0) {
				mClient_1.loadAd(nendHolder, position);
			} else {
				mClient_2.loadAd(nendHolder, position);
			}
			break;
		}
		return nextConvertView;
	}

	/**
	 * 読み込み済みキャッシュ　ImageViewに画像再セットして安くつける
	 *
	 */
	public static class ImageCache {

		/**
		 * Shared by every adapter instance and task; soft references let the collector reclaim
		 * bitmaps, so a cached key can still yield null.
		 */
		private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

		/**
		 * Returns null both for an unknown key and for an entry whose bitmap has been reclaimed.
		 */
		public static Bitmap getImage(String key) {
			if(cache.containsKey(key)) {
				SoftReference<Bitmap> ref = cache.get(key);
				if(!Utility.isNull(ref) ) {
					return ref.get();
				}
			}
			return null;
		}

		public static void setImage(String key, Bitmap image) {
			// A null bitmap from a failed decode is stored too, and getImage then returns null, so
			// the next request downloads again.
			cache.put(key, new SoftReference<Bitmap>(image));
		}

		/**
		 * Although this is an instance method, it replaces the static map and so empties the cache
		 * for every user.
		 */
		public void clearCache() {
			cache = new HashMap<String, SoftReference<Bitmap>>();
		}
	}

	/**
	 * 非同期で画像読み込み
	 */
	class ImageGetTask extends AsyncTask<String, Void, Bitmap>
	{
		private ImageView targetImage;
		private String url;

		public ImageGetTask(ImageView image) {
			this.targetImage = image;
			// The URL is captured now so that onPostExecute can tell whether the ImageView has
			// since been given another URL.
			this.url = this.targetImage.getTag().toString();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap mainImage = null;
			// Locking on the shared context runs the cache check and download of one task at a
			// time among tasks using that context.
			synchronized (context) {
				try {
//				まずはキャッシュ参照
					mainImage = ImageCache.getImage(params[0]);
					if(mainImage == null) {
//					なければネットワークから引っ張ってきてBitmapにデコードしてImageCacheにセット
						URL imgUrl = new URL(params[0]);
						// try-with-resources closes the stream even when decoding throws.
						try (InputStream in = imgUrl.openStream()) {
							mainImage  = BitmapFactory.decodeStream(in);
						}
						ImageCache.setImage(params[0], mainImage);
					}
				} catch (MalformedURLException e) {
					// A null result makes onPostExecute show the noimage drawable.
					return null;
				} catch (IOException e) {
					return null;
				}
				return mainImage;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
//			タグが変わっていなければ画像をセット
			if (url.equals(targetImage.getTag())) {
				if(result != null) {
					targetImage.setImageBitmap(result);
				}else {
					targetImage.setImageDrawable(context.getResources().getDrawable(R.drawable.noimage));
				}
			}
		}
	}

	class ViewHolder{
		public TextView siteTitle;
		public TextView title;
		public TextView date;
		public ImageView kijiImage;
		public ImageView star;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is an article row, and 7 and 14 are ad rows; an ad row takes the place of the
		// item at that position, whose data getView does not show.
		return position != 0 && position % 7 == 0 ? AD : NORMAL;
	}

	/**
	 * Nend初期化処理
	 */
	private void initNendNative() {
//		レイアウトのID指定
		mBinder = new NendAdNativeViewBinder.Builder()
				.adImageId(R.id.ad_image)
				.titleId(R.id.ad_title)
				.promotionNameId(R.id.ad_promotion_name)
				.prId(R.id.ad_pr, NendAdNative.AdvertisingExplicitly.PR)
				.build();
		// Integer.valueOf throws NumberFormatException if the spot id resource is not a number.
		mClient_1 = new NendAdNativeClient(context, Integer.valueOf(context.getString(R.string.nend_native_spotid_1)),
				context.getString(R.string.nend_native_api_1));
		mClient_1.setListener(new NendAdNativeListListener() {
			@Override
			public void onClick(NendAdNative nendAdNative) {
			}

			@Override
			public void onReceiveAd(NendAdNative nendAdNative, int adViewId, View view, NendAdNativeClient.NendError nendError) {
				// A null error means success, and every successful ad is appended to mLoadedAd,
				// which grows without bound.
				if (nendError == null) {
					Log.i(getClass().getSimpleName(), "広告取得成功");
					mLoadedAd.add(nendAdNative);

				} else {
					Log.i(getClass().getSimpleName(), "広告取得失敗 " + nendError.getMessage());
					// Only EXCESSIVE_AD_CALLS triggers reuse; any other error is just logged.
					if (nendError == NendAdNativeClient.NendError.EXCESSIVE_AD_CALLS) {
//						取得過多の場合は読み込み済みの広告をランダムに再表示
						mHandler.post(new Runnable() {
							public void run() {
								// If no ad has been received yet, the ad view is left empty.
								if (mLoadedAd.isEmpty()) {
									return;
								}
								Random rnd = new Random();
								// Binds a randomly chosen stored ad into the view that failed,
								// through the same binder layout mapping.
								mLoadedAd.get(rnd.nextInt(mLoadedAd.size())).intoView(view, mBinder);
							}
						});
					}
				}

			}
			@Override
			public void onDisplayAd(Boolean aBoolean, View view) {

			}
		});
		// Same setup as the first client, using the second spot id and key and an identical
		// listener.
		mClient_2 = new NendAdNativeClient(context, Integer.valueOf(context.getString(R.string.nend_native_spotid_2)),
				context.getString(R.string.nend_native_api_2));
		mClient_2.setListener(new NendAdNativeListListener() {
			@Override
			public void onClick(NendAdNative nendAdNative) {
			}

			@Override
			public void onReceiveAd(NendAdNative nendAdNative, int adViewId, View view, NendAdNativeClient.NendError nendError) {
				if (nendError == null) {
					Log.i(getClass().getSimpleName(), "広告取得成功");
					mLoadedAd.add(nendAdNative);
				} else {
					Log.i(getClass().getSimpleName(), "広告取得失敗 " + nendError.getMessage());
					if (nendError == NendAdNativeClient.NendError.EXCESSIVE_AD_CALLS) {
//						取得過多の場合は読み込み済みの広告をランダムに再表示
						mHandler.post(new Runnable() {
							public void run() {
								if (mLoadedAd.isEmpty()) {
									return;
								}
								Random rnd = new Random();
								mLoadedAd.get(rnd.nextInt(mLoadedAd.size())).intoView(view, mBinder);
							}
						});
					}
				}
			}

					@Override
					public void onDisplayAd(Boolean aBoolean, View view) {

					}
				});
	}

	/**
	 * Returns null until the first article row or setDao has created a DAO.
	 */
	public RssNewsDao getDao() {
		return dao;
	}

	/**
	 * A DAO set here before the first article row stops getView from opening its own database.
	 */
	public void setDao(RssNewsDao dao) {
		this.dao = dao;
	}

}

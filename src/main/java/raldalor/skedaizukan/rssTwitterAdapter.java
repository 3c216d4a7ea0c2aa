/*
 * Fills a Twitter timeline list whose rows at positions 5, 10, 15 and so on are unified native ad
 * rows, while all other rows show a member's kanji name, shortened text, date, icon and a favorite
 * star. Member names come from twitterMap, filled once from MemberSnsDao and keyed by Twitter id.
 * Ads are requested in batches of ADS_POSITION through makeNativeAdRow. Each loaded ad is appended
 * to adList and refreshes the list, and checkLoadAdContinue asks for more while rows outnumber the
 * available ad slots. The ad row at position p shows adList entry p / 5 - 1 once that ad has
 * arrived.
 */
package raldalor.skedaizukan;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import raldalor.resourse.Const;
import raldalor.util.MemberAllDataDto;
import raldalor.util.MemberSnsDao;
import raldalor.util.TwitterOshimenDBHelper;
import raldalor.util.TwitterOshimenDaoDto;
import raldalor.util.TwitterOshimenGetDao;
import raldalor.util.Utility;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Twitter Tab
 * タイトルリスト AdMob
 *
 */
public class rssTwitterAdapter extends ArrayAdapter<RssData> {
	/** adMob */
	private AdLoader adLoader;

	private List<MemberAllDataDto> mdList;

	/**
	 * Filled on the first row; an empty map means not yet loaded, so if the query finds no members
	 * it is queried again for every row.
	 */
	private Map<String, MemberAllDataDto> twitterMap = new HashMap<>();

	private final int NORMAL       = 0;
	/**
	 * AD is only a view type value, while ADS_POSITION sets the ad spacing.
	 */
	private final int AD           = 5;

	/**
	 * Serves both as the row interval between ads and as the number of ads asked for per loadAds
	 * call.
	 */
	private static final int ADS_POSITION = 5;

	/** 広告 読み込み済みリスト */
	private List<UnifiedNativeAd> adList = new ArrayList<>();
	
	/** Context *サムネイル生成に使う */
	private Context context;

	private MemberSnsDao msDao;

	private TwitterOshimenGetDao twitterOshimenGetDao;

	/**
	 * コンストラクタ (Activityから生成)
	 * 
	 * @param activity
	 */
	public rssTwitterAdapter(Activity activity) {
		super(activity, R.layout.rss_twitter_list);
		this.context = activity;
	}

	/**
	 * コンストラクタ (Fragmentから生成)
	 * @param context コンテキスト
	 * @param layoutID レイアウトID
	 * @param item Listデータ
	 */
	public rssTwitterAdapter(Context context, int layoutID, List<RssData> item) {
		super(context, layoutID, item);
		this.context = context;
		adList.clear();
	}

	@Override
	public int getItemViewType(int position) {
		// For example, 0 and 4 are timeline rows, and 5 and 10 are ad rows.
		return position != 0 && position % ADS_POSITION == 0 ? AD : NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case NORMAL:
			// A fresh row is inflated on every call, so no state carries over from a reused view.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.rss_twitter_list, parent, false);
			makeTimelineRow(convertView, position);
			break;
		case AD:
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.ad_unified, parent, false);
			// Position 5 maps to adList index 0 and position 10 to index 1; until that ad has
			// loaded the row shows the empty ad layout, and the notifyDataSetChanged after each
			// load fills it in.
			if (adList.size() > position / ADS_POSITION - 1) {
				UnifiedNativeAd nativeAd = adList.get(position / ADS_POSITION - 1);
				Utility.populateUnifiedNativeAdView(nativeAd, (UnifiedNativeAdView) convertView);
			}
			break;
		}
		return convertView;
	}

	private void makeTimelineRow(View v, int position) {

		RssData item = getItem(position);
		if (item != null) {
			String twitterId = item.snsId;
			if(twitterMap.isEmpty()){
				msDao = Utility.initMSDB(context);
				mdList = msDao.getMDBySnsKind(Const.SNS_KIND_TWITTER);
				for (MemberAllDataDto memberDto : mdList) {
					twitterMap.put(memberDto.getTwitter_id(), memberDto);
				}
			}
			final String twitterDescription = item.description.trim();
			String twitterDate = item.date.trim();
			MemberAllDataDto memberAllDataDto = twitterMap.get(twitterId);
			// An unknown Twitter id gives empty names, so the star lookup below uses an empty
			// English name.
			String twitterKanjiName = Utility.isNull(memberAllDataDto) ? "" : memberAllDataDto.getKanji_name();
			final String twitterEijiName = Utility.isNull(memberAllDataDto) ? "" : memberAllDataDto.getEiji_name();

			// リストビューの行に要素をセット
			TextView nameView = (TextView) v.findViewById(R.id.name_title);
			nameView.setText(twitterKanjiName);
			ImageView iconImage = (ImageView) v.findViewById(R.id.icon_image);

			TextView textView = (TextView) v.findViewById(R.id.title);
			// Texts of 50 characters or more are cut to their first 49 plus an ellipsis, so a
			// 60-character text becomes 50 characters; a 49-character text is kept whole.
			String shortText = twitterDescription.length() >= 50 ? twitterDescription.substring(0, 49) + "…" : twitterDescription;
			textView.setText(shortText);

			TextView dateView = (TextView) v.findViewById(R.id.date);
			dateView.setText(twitterDate);

			// サムネイルイメージ
			iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.nowloading));

			// The literal string "null" counts as missing, just like a null URL, and the icon is
			// hidden.
			if (Utility.isNull(item.imageUrl) || item.imageUrl.equals("null")) {
				iconImage.setVisibility(View.GONE);
			}else{
				try {
					Glide.with(context)
							.load(item.imageUrl)
							.into(iconImage);
				} catch (Exception e) {
					iconImage.setImageResource(R.drawable.noimage);
				}
			}

			// Opened from a writable database on the first row that needs it, then shared by all
			// rows.
			if (Utility.isNull(twitterOshimenGetDao)) {
				TwitterOshimenDBHelper twitterOshimenDBHelper = new TwitterOshimenDBHelper(context, null, 1);
				SQLiteDatabase db = twitterOshimenDBHelper.getWritableDatabase();
				twitterOshimenGetDao = new TwitterOshimenGetDao(db);
			}
			// お気に入りに登録されているならスターマーク表示
			ImageView star = (ImageView)v.findViewById(R.id.star);
			star.setImageDrawable(context.getResources().getDrawable(
					Utility.isNull(twitterOshimenGetDao.findByName(twitterEijiName)) ? R.drawable.star_off : R.drawable.star));
			star.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView star = (ImageView)v.findViewById(R.id.star);
					// Toggles only on ACTION_DOWN, inserting or deleting the name and switching
					// the star, and returns true so the touch is consumed.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						if (Utility.isNull(twitterOshimenGetDao.findByName(twitterEijiName))) {
							Toast.makeText(context, context.getString(R.string.oshimen_toroku), Toast.LENGTH_LONG).show();
							twitterOshimenGetDao.insert(new TwitterOshimenDaoDto(twitterEijiName));
							star.setImageResource(R.drawable.star);
						} else {
							Toast.makeText(context, context.getString(R.string.oshimen_kaijo), Toast.LENGTH_LONG).show();
							twitterOshimenGetDao.delete(twitterEijiName);
							star.setImageResource(R.drawable.star_off);
						}
					}
					return true;
				}
			});
		}
	}

	public static int getOGLastYear(Context context) {
		// Static; delegates to the DAO from Utility.initMDDB and touches no adapter state.
		return Utility.initMDDB(context).getOGLastYear();
	}

	public void makeNativeAdRow(final Context context, final String division) {
		// An idle loader is reused for another batch; if a load is still running, execution falls
		// through and a new loader replaces the old one.
		if (adLoader != null && !adLoader.isLoading()) {
			adLoader.loadAds(new AdRequest.Builder().build(), ADS_POSITION);
			return;
		}

		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
		NativeAdOptions adOptions =  new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

		// The ad unit id is chosen by Utility from the division passed in.
		adLoader = new AdLoader.Builder(context, Utility.getAdNativeUnitId(context, division))
				.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
						// notifyDataSetChanged redraws the list so that ad rows waiting for this
						// ad get populated.
						adList.add(ad);
						notifyDataSetChanged();
						checkLoadAdContinue(context, division);
					}
				})
				.withNativeAdOptions(adOptions)
				.withAdListener(new AdListener(){
					@Override
					public void onAdFailedToLoad(int i) {
						// 失敗した読み込みはすぐにはやり直さず、次のページの makeNativeAdRow で再度読み込む
					}
				}).build();

		adLoader.loadAds(new AdRequest.Builder().build(), ADS_POSITION);
	}

	public void checkLoadAdContinue(Context context, String division) {
		// With 30 rows and 5 ads, 30 > 26 so another batch is requested; with 6 ads, 30 > 31 fails
		// and loading stops. adLoader is non-null here because this method is called from the
		// loader's own callback.
		if(!adLoader.isLoading() && getCount() > adList.size() * ADS_POSITION + 1) {
			makeNativeAdRow(context, division);
		}
	}
}

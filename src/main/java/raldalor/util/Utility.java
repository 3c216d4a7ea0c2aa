/*
 * Gathers stateless static helpers shared by the screens. These open the member-data and
 * member-SNS DAOs, parse the server's member JSON into ServerData, and clear the image caches once
 * a month under preference control. There are also string and time helpers, PNG encoding for the
 * image cache, and starters for the store page, the in-app browser, a dialog and ad views. Each
 * DAO getter opens a new ServerDBHelper on every call. The monthly purge keeps its last run day in
 * SharedPreferences between calls.
 */
package raldalor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import raldalor.resourse.Const;
import raldalor.skedaizukan.R;
import raldalor.skedaizukan.RssShosai;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共通処理
 */
public class Utility {

	/**
	 * null、空文字、空のコレクションをnullとみなす
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		// Only zero length counts as empty, so " " is not null. Objects of any other type, such as
		// Integer 0, also return false.
		if (obj instanceof String) {
			return ((String) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		return false;
	}

	/** メンバーデータDAO（Topが同期するDB） */
	public static MemberDataDao initMDDB(Context context) {
		// Each call opens a new helper and a writable database, so callers get a fresh DAO every
		// time.
		return new MemberDataDao(new ServerDBHelper(context, null, 1).getWritableDatabase(), context);
	}

	/** メンバーSNS DAO（Topが同期するDB） */
	public static MemberSnsDao initMSDB(Context context) {
		return new MemberSnsDao(new ServerDBHelper(context, null, 1).getWritableDatabase(), context);
	}

	/** メンバーデータ・SNSの両DAO */
	public static ServerDaos initMDMSDB(Context context) {
		ServerDaos daos = new ServerDaos();
		// The two DAOs come from separate helpers and separate database handles.
		daos.setMdDao(initMDDB(context));
		daos.setMsDao(initMSDB(context));
		return daos;
	}

	/**
	 * サーバーのメンバーデータ {"md":[...],"ms":[...]} を解析する
	 */
	public static ServerData parseServerDbDataJson(String src) throws JSONException {
		ServerData serverData = new ServerData();
		// Any missing key or wrong type throws JSONException, so no partly filled ServerData is
		// ever returned.
		JSONObject json = new JSONObject(src);
		JSONArray md = json.getJSONArray("md");
		for (int i = 0; i < md.length(); i++) {
			JSONObject item = md.getJSONObject(i);
			MemberDataDto dto = new MemberDataDto();
			dto.setMember_id(item.getInt("member_id"));
			dto.setKanji_name(item.getString("kanji_name"));
			dto.setHiragana_name(item.getString("hiragana_name"));
			dto.setEiji_name(item.getString("eiji_name"));
			dto.setTeam(item.getString("team"));
			dto.setBlog_url(item.getString("blog_url"));
			dto.setBlog_title(item.getString("blog_title"));
			serverData.getMd().add(dto);
		}
		JSONArray ms = json.getJSONArray("ms");
		for (int i = 0; i < ms.length(); i++) {
			JSONObject item = ms.getJSONObject(i);
			MemberSnsDto dto = new MemberSnsDto();
			dto.setKanji_name(item.getString("kanji_name"));
			dto.setKind(item.getString("kind"));
			// A JSON null sns_id stays a Java null rather than being turned into text by
			// getString.
			dto.setSns_id(item.isNull("sns_id") ? null : item.getString("sns_id"));
			serverData.getMs().add(dto);
		}
		return serverData;
	}

	/** 研究生がいるか */
	public static boolean existsKenkyusei(Context context) {
		return initMDDB(context).countKenkyusei() > 0;
	}

	/**
	 * 毎月削除がONで前回削除日から1ヶ月経っていれば画像キャッシュを削除する
	 */
	public static void monthDeleteDB(Context context) {
		SharedPreferences check = context.getSharedPreferences("imageMonthDelCheckbox", Context.MODE_PRIVATE);
		// Deletion is on unless the user has stored false, since the default is true.
		if (!check.getBoolean("imageMonthDelCheckbox", true)) {
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SharedPreferences prefs = context.getSharedPreferences("delete_day", Context.MODE_PRIVATE);
		String day = prefs.getString("delete_day", null);
		// With no stored day, nothing is deleted and the method only records today below, which
		// starts the first month.
		if (!isNull(day)) {
			Calendar limit = Calendar.getInstance();
			try {
				// Parsing yyyyMMdd gives midnight of that day. A value that fails to parse returns
				// early and leaves the stored day unchanged.
				limit.setTime(sdf.parse(day));
			} catch (ParseException e) {
				return;
			}
			// Calendar clamps the day of month, so a day stored on the 31st allows deletion from
			// the last day of the next month.
			limit.add(Calendar.MONTH, 1);
			if (limit.getTime().after(new Date())) {
				return;
			}
			// Both the member image cache and the team image cache are emptied together.
			new ImageGetDao(new ImageDBHelper(context, null, 1).getWritableDatabase()).deleteAll();
			new TeamImageGetDao(new TeamImageDBHelper(context, null, 1).getWritableDatabase()).deleteAll();
		}
		// Today is stored after a purge or a first run; commit writes synchronously.
		prefs.edit().putString("delete_day", sdf.format(new Date())).commit();
	}

	/** ブログタイトルから記号等を取り除く */
	public static String modify(String title) {
		// Each comma-separated piece of the constant is removed wherever it occurs, in order. A
		// null title throws NullPointerException, because split always yields at least one piece.
		for (String remove : Const.REMOVE_STRING_BLOGTITLE.split(",")) {
			title = title.replace(remove, "");
		}
		return title;
	}

	/** カンマ区切りで連結する */
	public static String join(Set<String> ids) {
		// The order follows the set's iteration order, and an empty set gives an empty string.
		return String.join(",", ids);
	}

	/** 現在時刻に分を加算する */
	public static Calendar addMinute(int minute) {
		Calendar calendar = Calendar.getInstance();
		// A negative minute moves the time back, and Calendar carries the change over hours and
		// days.
		calendar.add(Calendar.MINUTE, minute);
		return calendar;
	}

	/** 画像DTOを作成する（画像が無ければnull） */
	public static ImageDaoDto setData(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; the bytes stored decode back to
		// the same pixels.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		ImageDaoDto dto = new ImageDaoDto();
		dto.setName(name);
		dto.setImage(out.toByteArray());
		return dto;
	}

	/** メンバーのプロフィール画像URL */
	public static String searchMemberProfImageUrl(String eijiName) {
		// The URL is built by plain concatenation with no encoding, so the English name must
		// already be URL-safe.
		return Const.ALL_URL.IMAGE_URL_HEAD.getStr() + eijiName + Const.ALL_URL.IMAGE_URL_BACK.getStr();
	}

	/** ストアのアプリページを開く */
	public static void moveGooglePlay(Activity activity) {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		// Throws ActivityNotFoundException when no app handles the market scheme.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/** アプリ内ブラウザ（RssShosai）で開く */
	public static void useAppWebBrowser(String url, Activity activity) {
		Intent intent = new Intent(activity, RssShosai.class);
		intent.putExtra("url", url);
		// The kubun extra is "0" here; FeedTest expects "1" when an article is opened from the
		// news favourites.
		intent.putExtra("kubun", "0");
		activity.startActivity(intent);
	}

	/** 推しメン未登録のダイアログ */
	public static void alartHyoji(Context context) {
		// The OK button has a null listener, so it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.oshimen_alert_title))
				.setMessage(context.getString(R.string.oshimen_alert_msg))
				.setPositiveButton("OK", null)
				.show();
	}

	/** バナー広告の読み込み */
	public static void AdMobCreate(Activity activity) {
		((AdView) activity.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Same as the Activity version, for layouts such as fragment views that are not an activity's
	 * content.
	 */
	public static void AdMobCreate(View view) {
		((AdView) view.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
	}

	/** 区分（テーブル名）ごとのネイティブ広告ユニットID */
	public static String getAdNativeUnitId(Context context, String division) {
		// Looks up the string resource named admob_native_ plus the division, so a division "news"
		// reads admob_native_news. A missing resource gives id 0, and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(
				"admob_native_" + division, "string", context.getPackageName()));
	}

	/** ネイティブ広告の行に広告を表示する */
	public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		((TextView) adView.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
		((TextView) adView.findViewById(R.id.ad_body)).setText(nativeAd.getBody());
		// The texts are filled in before the ad is registered with its view.
		adView.setNativeAd(nativeAd);
	}
}

/*
 * Shows one member's pages in a single WebView, with tabs for profile, photo, blog, Google,
 * Twitter, nanagogo and Instagram. onCreate loads the member's data from the "member" extra, sets
 * a flag per tab from whether its ID is null, then prepares the icons and loads the profile. Each
 * tab tap reloads the layout and calls iconTabJunbi, then createView, which for Google picks
 * WebView or browser from a preference or a dialog, then pushTabAfter, which builds the URL and
 * loads it. The static pdTask and mProgressDialog are shared with the WebView callbacks.
 * createView and onPause set pdTask to null so the next page start opens a new dialog.
 */
package raldalor.skedaizukan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import raldalor.resourse.Const;
import raldalor.util.CreateMenu;
import raldalor.util.MemberAllDataDto;
import raldalor.util.Utility;

public class MemberDetailActionBar extends AppCompatActivity
implements
		View.OnTouchListener {

	// 共通変数
	private WebView myWebView;
	/**
	 * These references are looked up again on every iconTabJunbi call, because each setContentView
	 * replaces the whole view tree.
	 */
	private ImageView profileButton, photoButton, blogButton, googleButton, twitterButton, nanagogoButton, instagramButton;
	/**
	 * A true flag means that tab's icon is shown and can be touched; false hides it. The flags are
	 * set once in onCreate.
	 */
	private boolean photoFlg, blogFlg, googleFlg, twitterFlg, nanagogoFlg, instagramFlg;
	/**
	 * startUrl holds the URL of the page that last started loading; shouldOverrideUrlLoading uses
	 * it to decide where a tapped link goes.
	 */
	private String intentData, startUrl;
	/**
	 * Static and replaced on every showDialog, so it always refers to the most recently created
	 * dialog.
	 */
	private static ProgressDialog mProgressDialog;
	// プログレス処理に使う
	private static ProgressDialogTask pdTask;
	/**
	 * Tag put on the WebView once a page was handed to an external app; while the tag is present,
	 * onKeyDown skips WebView back navigation.
	 */
	private static String BACK_755 = "755";
	/**
	 * Built at field initialisation with this activity, before onCreate runs.
	 */
	private CreateMenu createMenu = new CreateMenu(this);
	private MemberAllDataDto dto;
	private Activity activity;
	/**
	 * When true, pushTabAfter installs no WebViewClient, so the page is not kept inside this
	 * activity's WebView.
	 */
	private boolean googleBrowserFlg;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AsyncTaskの共通変数
		activity = this;
		// Reset on every creation; only the Google path can set it to true.
		googleBrowserFlg = false;

		// intentから渡ってきた名前を変数に格納する
		intentData = this.getIntent().getStringExtra("member");

		//メンバーの情報を取得する
		dto = Utility.initMDDB(this).getAllDataFromEijiName(intentData);

		//フラグの定義（写真は常にtrue、それ以外はIDが無ければfalseにする）
		//①プロフィール、②写真、③ブログ、④ Google、
		//⑤ Twitter、⑥ nanagogo、⑦ Instagram
		photoFlg = true;
		// Each judge method returns false when its dto ID is null per Utility.isNull, so dto must
		// be loaded before these calls.
		googleFlg = judgeGoogle(intentData);
		blogFlg = judgeBlog(intentData);
		twitterFlg = judgeTwitter(intentData);
		nanagogoFlg = judgeNanagogo(intentData);
		instagramFlg = judgeInstagram(intentData);

		// The layout must be in place before iconTabJunbi and createView look up their views with
		// findViewById.
		setContentView(R.layout.webview_kokoku_nashi);

		//intentで渡ってきたチーム名をタイトルにセットする
		this.getSupportActionBar().setTitle(this.getIntent().getStringExtra("team"));

		//ここでデフォルトのページの表示と、アイコンの準備をする
		iconTabJunbi("profile");
		// The profile is the default tab and has no flag, so it is always available.
		createView("profile");

	}


	//////////////////////////////////////////////////////////////////////////////////////
	//写真、ブログ、Google、Twitter、nanagogo、Instagramのアイコンを取得するメゾット///
	private void iconTabJunbi(String tabName) {

		profileButton = (ImageView) findViewById(R.id.profile_icon);
		photoButton = (ImageView) findViewById(R.id.photo_icon);
		blogButton = (ImageView) findViewById(R.id.blog_icon);
		googleButton = (ImageView) findViewById(R.id.google_icon);
		twitterButton = (ImageView) findViewById(R.id.twitter_icon);
		nanagogoButton = (ImageView) findViewById(R.id.nanagogo_icon);
		instagramButton = (ImageView) findViewById(R.id.instagram_icon);

		// Every tab follows the same rule. The current tab gets its "on" image and no listener, so
		// touching it again does nothing. Any other tab gets this activity as touch listener if
		// its flag is true, and is hidden otherwise.
		if (!tabName.equals("profile")) {
			// ページがプロフィール以外のときは、ボタンを押して開けるようにする
			profileButton.setOnTouchListener(this);
		} else {
			profileButton.setImageResource(R.drawable.profile_icon_on);
		}

		if (!tabName.equals("photo")) {
			// photoFlg is only ever set to true, so the shown code never hides the photo icon.
			if (photoFlg) {
				// ページが写真以外のときは、ボタンを押して開けるようにする
				photoButton.setOnTouchListener(this);
			} else {
				photoButton.setVisibility(View.GONE);
			}
		} else {
			photoButton.setImageResource(R.drawable.photo_icon_on);
		}

		if (!tabName.equals("blog")) {
			// ページがブログ以外のときは、ボタンを押して開けるようにする
			if (blogFlg) {
				blogButton.setOnTouchListener(this);
			} else {
				blogButton.setVisibility(View.GONE);
			}
		} else {
			blogButton.setImageResource(R.drawable.blog_icon_on);
		}

		if (!tabName.equals("google")) {
			// ページがグーグル以外のときは、ボタンを押して開けるようにする
			if(googleFlg){
				googleButton.setOnTouchListener(this);
			} else {
				googleButton.setVisibility(View.GONE);
			}
		} else {
			googleButton.setImageResource(R.drawable.google_icon_on);
		}

		if (!tabName.equals("twitter")) {
			// ページがツイッター以外のときは、ボタンを押して開けるようにする
			if (twitterFlg) {
				twitterButton.setOnTouchListener(this);
			} else {
				twitterButton.setVisibility(View.GONE);
			}

		} else {
			twitterButton.setImageResource(R.drawable.twitter_icon_on);
		}

		if (!tabName.equals("nanagogo")) {
			// ページがナナゴー以外のときは、ボタンを押して開けるようにする
			if (nanagogoFlg) {
				nanagogoButton.setOnTouchListener(this);
			} else {
				nanagogoButton.setVisibility(View.GONE);
			}
		} else {
			nanagogoButton.setImageResource(R.drawable.nanagogo_icon_on);
		}

		if (!tabName.equals("instagram")) {
			// ページがインスタ以外のときは、ボタンを押して開けるようにする
			if (instagramFlg) {
				instagramButton.setOnTouchListener(this);
			} else {
				instagramButton.setVisibility(View.GONE);
			}
		} else {
			instagramButton.setImageResource(R.drawable.instagram_icon_on);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	//タッチした時のイベントを決める　ここが一番の肝！！！/////////////////////////
	@Override
	public boolean onTouch(View v, MotionEvent event) {


		// Only ACTION_DOWN is acted on. Each case reloads the layout, then rebuilds the icons for
		// the touched tab, then loads its page, in that order, because createView looks up the
		// WebView in the new layout.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			//タッチした瞬間に何かの処理を入れたいときはこのイベントにする

			switch (v.getId()) {
				//「ブログ」をタッチしたときの処理
				case R.id.blog_icon:
					//レイアウトを読み込み直す
					setContentView(R.layout.webview_kokoku_nashi);
					iconTabJunbi("blog");
					createView("blog");
					break;
				//「画像」をタッチしたときの処理
				case R.id.photo_icon:
					//レイアウトを読み込み直す
					setContentView(R.layout.webview_kokoku_nashi);
					iconTabJunbi("photo");
					createView("photo");
					break;
				//「Google」をタッチしたときの処理
				case R.id.google_icon:
					//レイアウトを読み込み直す
					setContentView(R.layout.webview_kokoku_nashi);
					iconTabJunbi("google");
					createView("google");
					break;
				//「Twitter」をタッチしたときの処理
				case R.id.twitter_icon:
					//レイアウトを読み込み直す
					setContentView(R.layout.webview_kokoku_nashi);
					iconTabJunbi("twitter");
					createView("twitter");
					break;
				//「nanagogo」をタッチしたときの処理
				case R.id.nanagogo_icon:
					//レイアウトを読み込み直す
					setContentView(R.layout.webview_kokoku_nashi);
					iconTabJunbi("nanagogo");
					createView("nanagogo");
					break;
				//「Instagram」をタッチしたときの処理
				case R.id.instagram_icon:
					//レイアウトを読み込み直す
					setContentView(R.layout.webview_kokoku_nashi);
					iconTabJunbi("instagram");
					createView("instagram");
					break;
				//「profile」をタッチしたときの処理
				case R.id.profile_icon:
					//レイアウトを読み込み直す
					setContentView(R.layout.webview_kokoku_nashi);
					iconTabJunbi("profile");
					createView("profile");
					break;
			}
		}
		// Returning false leaves the touch event unconsumed.
		return false;
	}


	/////////////////////////////////////////////////////////////////////////////////////////
//webview 表示プログラム //////////////////////////////////////////////////////////////////////
	private void createView(final String tabName) {

		// Clearing the task makes the next onPageStarted create and show a new progress dialog for
		// this tab.
		pdTask = null;

		if (tabName.equals("google")) {

			// The "gRadio" preference has three outcomes. "conf_always" asks through googleConf,
			// "webview_browser" (also the default) loads inside the WebView, and any other value
			// opens the page outside it.
			SharedPreferences gRadioConf = getSharedPreferences("gRadio", MODE_PRIVATE);

			String gRadio = gRadioConf.getString("gRadio", "webview_browser");

			// With "conf_always", nothing loads until the user presses a dialog button, which then
			// calls pushTabAfter itself.
			if (gRadio.equals("conf_always")) {
				//ブラウザで開くか確認する場合
				googleConf(this.getApplicationContext(), tabName);
			} else if(gRadio.equals("webview_browser")) {
				//webviewで開く場合
				googleBrowserFlg = false;
				pushTabAfter(tabName);
			} else{
				//ブラウザで開く場合
				googleBrowserFlg = true;
				pushTabAfter(tabName);
			}
		} else {
			// Every tab except Google always loads inside the WebView.
			googleBrowserFlg = false;
			pushTabAfter(tabName);
		}
	}

	/**
	 * Builds the WebView clients, looks up the WebView in the current layout, derives the tab's
	 * URL from the constants and dto, and loads it.
	 */
	private void pushTabAfter(final String tabName){

		WebViewClient webViewClient = new WebViewClient() {
			////////////////////////////////////////////////////////////////////////////
			//フルスクリーンのプログレスの所
			@Override
			public void onPageFinished(WebView view, String url) {

				// Dismisses the dialog when the page is done. pdTask is not cleared here, so later
				// page starts in the same tab show no new dialog until createView or onPause
				// clears it.
				if (mProgressDialog.isShowing() && !Utility.isNull(pdTask)) {
					pdTask.dismissDialog();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded before any link handling, so startUrl always names the page currently
				// loading.
				startUrl = url;

				// Creates at most one progress task per tab load.
				if (pdTask == null) {
					pdTask = new ProgressDialogTask();
					pdTask.execute();
				}
			}

			// http and https links stay in the WebView, unless the current page started from the
			// photo URL head. Any other link stops loading and is sent to an external app through
			// ACTION_VIEW.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				//http以外のリンク、または写真ページからのリンクは外部アプリで開く
				if ((url.startsWith("http:") || url.startsWith("https:"))
						&& !startUrl.startsWith(Const.ALL_URL.PHOTO_IMAGE_URL_HEAD.getStr())) {
					return false;
				}
				view.stopLoading();

				Intent intent;

				// When startUrl is not empty, the external app gets startUrl, not the tapped url,
				// and the WebView is tagged so the back key leaves the activity. The tapped url is
				// used only when startUrl is empty.
				if (!"".equals(startUrl)) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(startUrl));
					view.setTag(BACK_755);

				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}

				startActivity(intent);

				return true;
			}


		};

		// Passes each progress value, 0 to 100, to the current dialog, but only while both the
		// dialog and the task exist.
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (!Utility.isNull(mProgressDialog) && !Utility.isNull(pdTask)) {
					pdTask.setProgressValue(newProgress);
				}
			}
		};

		myWebView = (WebView) findViewById(R.id.webView_photo);
		// With no WebViewClient set, the WebView passes the URL to the system to handle, and
		// onPageStarted never runs, so no progress dialog appears on that path.
		if(!googleBrowserFlg){
			myWebView.setWebViewClient(webViewClient);
		}
		myWebView.setWebChromeClient(webChromeClient);
		myWebView.getSettings().setJavaScriptEnabled(true);

		// url stays null if tabName matches none of the branches below.
		String url = null;

		if (tabName.equals("profile")) {
			// For example, the profile page is PROFILE_URL_HEAD, then the member name from the
			// intent, then PROFILE_URL_BACK.
			url = Const.ALL_URL.PROFILE_URL_HEAD.getStr() + intentData + Const.ALL_URL.PROFILE_URL_BACK.getStr();
		} else if (tabName.equals("photo")) {
			url = Const.ALL_URL.PHOTO_IMAGE_URL_HEAD.getStr() + intentData + Const.ALL_URL.PHOTO_IMAGE_URL_BACK.getStr();
		} else if (tabName.equals("blog")) {
			// The blog icon is touchable only when blogFlg is true, so searchBlog runs only with a
			// non-null blog ID.
			url = searchBlog();
		} else if (tabName.equals("google")) {
			url = Const.ALL_URL.GOOGLE_URL_HEAD.getStr() + dto.getGoogle_id() + Const.ALL_URL.GOOGLE_URL_BACK.getStr();
		} else if (tabName.equals("twitter")) {
			url = Const.ALL_URL.TWITTER_URL_HEAD.getStr() + dto.getTwitter_id();
		} else if (tabName.equals("nanagogo")) {
			url = Const.ALL_URL.NANAGOGO_URL_HEAD.getStr() + dto.getNanagogo_id();
		} else if (tabName.equals("instagram")) {
			url = Const.ALL_URL.INSTAGRAM_URL_HEAD.getStr() + dto.getInstagram_id();
		}

		myWebView.loadUrl(url);

		// Zoom controls are turned on for every tab except photo and profile.
		if (!(tabName.equals("photo") || tabName.equals("profile"))) {
			myWebView.getSettings().setBuiltInZoomControls(true);
		}
	}


	/////////////////////////////////////////////////////////////////////////////////
	//ブログのurl取得//////////////////////////////////////////////////////////////
	private String searchBlog() {

		// If blog_id starts with "ameblo", the stored blog_url is returned unchanged. Otherwise
		// the URL is BLOG_URL_HEAD followed by blog_id; for an ID such as "abc" that gives
		// BLOG_URL_HEAD + "abc".
		String blog_url = dto.getBlog_url();
		String blog_id = dto.getBlog_id();

		if (!blog_id.startsWith("ameblo")) {
			blog_url = Const.ALL_URL.BLOG_URL_HEAD.getStr() + blog_id;
		}

		return blog_url;
	}

	//////////////////////////////////////////////////////////////////////////////////
//Instagramがあるかどうか判断する処理　あとはそれをif構文でtrueかfalseで判断する
	private boolean judgeInstagram(String str) {

		// Starts at true and turns false only when Utility.isNull reports the Instagram ID as
		// null; the same pattern is used for every judge method.
		boolean flg = true;
		if (Utility.isNull(dto.getInstagram_id())) {
			//false が入ってる
			flg = false;
		}
		return flg;
	}

	//////////////////////////////////////////////////////////////////////////////////
//nanagogoがあるかどうか判断する処理　あとはそれをif構文でtrueかfalseで判断する
	private boolean judgeNanagogo(String str) {

		boolean flg = true;
		if (Utility.isNull(dto.getNanagogo_id())) {
			flg = false;
		}
		return flg;
	}


	//////////////////////////////////////////////////////////////////////////////////
//Twitterがあるかどうか判断する処理　あとはそれをif構文でtrueかfalseで判断する
	private boolean judgeTwitter(String str) {

		boolean flg = true;
		if (Utility.isNull(dto.getTwitter_id())) {
			flg = false;
		}
		return flg;
	}

	//////////////////////////////////////////////////////////////////////////////////
//ブログがあるかどうか判断する処理　あとはそれをif構文でtrueかfalseで判断する
	private boolean judgeBlog(String str) {

		boolean flg = true;
		if (Utility.isNull(dto.getBlog_id())) {
			flg = false;
		}
		return flg;
	}

	/////////////////////////////////////////////////////////////////////////////////
//Googleがあるかどうか判断する処理　あとはそれをif構文でtrueかfalseで判断する
	private boolean judgeGoogle(String str) {

		boolean flg = true;
		if (Utility.isNull(dto.getGoogle_id())) {
			flg = false;
		}
		return flg;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// メニューボタンの設定
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// CreateMenu fills in the menu items before the superclass call.
		createMenu.addMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every menu selection is handled and answered by CreateMenu.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		return createMenu.jikkoMenu(item);
	}

	// メニューバーが開くと呼び出される
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	// メニューバーが閉じたときにも呼び出される
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}


	// Webviewが戻れるように設定////////////////////////////////////////////////////////
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		// Back goes back in WebView history only when a WebView exists, it has no BACK_755 tag and
		// it can go back; otherwise the default key handling runs. A newly inflated WebView has no
		// tag, so switching tabs clears this state.
		if (!Utility.isNull(myWebView) && !BACK_755.equals(myWebView.getTag())) {
			if (!Utility.isNull(myWebView) && (keyCode == KeyEvent.KEYCODE_BACK)) {
				if (myWebView.canGoBack() == true) {
					myWebView.goBack();
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	///////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onPause() {
		super.onPause();

		//キャッシュクリアにチェックがついていればキャッシュクリアする
		SharedPreferences cacheCheckConf = getSharedPreferences("cacheCheckbox", MODE_PRIVATE);

		// Cache clearing is off unless the "cacheCheckbox" preference is true.
		boolean cacheCheck = cacheCheckConf.getBoolean("cacheCheckbox", false);

		if (cacheCheck && !Utility.isNull(myWebView)) {

			// Passing true also removes cached files on disk, not only in-memory entries.
			myWebView.clearCache(true);
			//そして履歴とページ内の語句履歴もクリアする
			myWebView.clearHistory();
			myWebView.clearMatches();
		}

		// Closes any showing dialog and drops the task, so the next page start after resuming
		// creates a new one.
		if (!Utility.isNull(mProgressDialog) && mProgressDialog.isShowing() && !Utility.isNull(pdTask)) {
			pdTask.dismissDialog();
		}
		pdTask = null;
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground returns true at once, and
	 * onPostExecute then dismisses the dialog if it is still showing.
	 */
	private class ProgressDialogTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog.isShowing()) {
				dismissDialog();
			}

		}

		private void showDialog() {
			// A new dialog is built for every task and bound to this activity.
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setMessage(getString(R.string.progress_loading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelable, so the back key can close the dialog.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		private void dismissDialog() {
			mProgressDialog.dismiss();
		}

		private void setProgressValue(Integer ProgressVal) {
			mProgressDialog.setProgress(ProgressVal);
		}
	}

	/**
	 * Non-cancelable choice: OK opens the Google page outside the WebView, CANCEL opens it inside.
	 * Both buttons call pushTabAfter, so the page loads only after a choice is made.
	 */
	private void googleConf(final Context context, final String tabName) {

		// 確認ダイアログの生成
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(getString(R.string.google_conf_title));
		alertDlg.setMessage(getString(R.string.google_conf));
		alertDlg.setCancelable(false);
		alertDlg.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						//ok押下時の処理

						googleBrowserFlg = true;
						pushTabAfter(tabName);
					}
				});
		alertDlg.setNegativeButton(
				"CANCEL",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						//キャンセルボタン押下時の処理

						googleBrowserFlg = false;
						pushTabAfter(tabName);
					}
				});
		alertDlg.show();
	}
}

package raldalor.skedaizukan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import raldalor.util.Utility;

@SuppressLint("SetJavaScriptEnabled")
public class RssShosai extends AppCompatActivity {

	private String url;
	private String kubun;
	private WebView myWebView;
	private Activity activity;

	/**
	 * Static, so it is shared by all instances; onPageStarted starts the task only while it is
	 * null, and onPause resets it.
	 */
	private static ProgressDialogTask pdTask = null;

	private class ProgressDialogTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {

			return true;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Bundle extras = getIntent().getExtras();
		url = extras.getString("url");		//遷移先のURL
		kubun = extras.getString("kubun");

		//Timeline共通
		if(url.startsWith("https://plus.google")){
			SharedPreferences sharedPref = this.getSharedPreferences("gRadio", Context.MODE_PRIVATE);
			// A missing preference defaults to "webview_browser", which keeps links in the
			// WebView.
			String radioName = sharedPref.getString("gRadio", "webview_browser");
			if(radioName.equals("conf_always")){
				//毎回聞く
				googleConf(this.getApplicationContext());
			}else if(radioName.equals("webview_browser")){
				googleBrowserFlg = false;
				pushTabAfter();
			}else{
				//Google用のブラウザを選択（外部）
				googleBrowserFlg = true;
				pushTabAfter();
			}
		}else{
			//指定、それ以外
			googleBrowserFlg = false;
			pushTabAfter();
		}
	}

	private boolean googleBrowserFlg;



	private void pushTabAfter(){
		WebViewClient mWebViewClient = new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				if (pdTask == null) {
					pdTask = new ProgressDialogTask();
					pdTask.execute();

				}
			}
		};
		setContentView(R.layout.webview_googleplus);
		getSupportActionBar().hide();

		Utility.AdMobCreate(this);

		myWebView = (WebView) findViewById(R.id.webView_googleplus);

		//自身で開く場合、もしくは、外部で開く
		if( ! googleBrowserFlg ){
			myWebView.setWebViewClient(mWebViewClient);
		}

		// kubun "0" or null turns JavaScript on, "1" turns it off, and any other value leaves the
		// WebView default.
		if(!Utility.isNull(kubun)){
			if( kubun.equals("0") ){
				myWebView.getSettings().setJavaScriptEnabled(true);		//JavaScript有効
			}else if( kubun.equals("1") ){
				myWebView.getSettings().setJavaScriptEnabled(false);		//JavaScript無効
			}
		}else{
			myWebView.getSettings().setJavaScriptEnabled(true);		//JavaScript有効
		}

		//URL表示
		myWebView.loadUrl(url);
		//ズームコントロールを許可する
		myWebView.getSettings().setBuiltInZoomControls(true);

	}

	private void googleConf(Context context){
		// The dialog can't be cancelled, so the page loads only after one of the buttons is
		// pressed; OK sends links outside the WebView, and CANCEL keeps them inside.
		new AlertDialog.Builder(this)
				// アラートダイアログのタイトルを設定します
				.setTitle(getString(R.string.google_conf_title))
				// アラートダイアログのメッセージを設定します
				.setMessage(getString(R.string.google_conf))
				// アラートダイアログのキャンセルが可能かどうかを設定します
				.setCancelable(false)
					// アラートダイアログのOKボタンが押された場合に呼び出される処理を設定します
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						googleBrowserFlg = true;
						pushTabAfter();
					}
				})
				// アラートダイアログのCancelボタンがされた場合に呼び出される処理を設定します
				.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						googleBrowserFlg = false;
						pushTabAfter();
					}
				})
				// アラートダイアログを表示します
				.show();
	}



	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences cacheCheckbox = this.getSharedPreferences("cacheCheckbox", Context.MODE_PRIVATE);
		//キャッシュをクリアする独自のフラグ　キャッシュを残すにチェックがあれば残しておく
		//確認ダイアログ表示中はWebViewがまだ無い
		if(myWebView != null && cacheCheckbox.getBoolean("cacheCheckbox", false)){
			// Passing true also drops the cache files on disk.
			myWebView.clearCache(true);
			myWebView.clearHistory();
			myWebView.clearMatches();
		}
		pdTask =null;
	}


	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//BackKeyならば
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			//前のページに戻れるならば
			if(myWebView.canGoBack() ) {
				myWebView.goBack();	//戻る
				return true;		//処理済み
			}
		}
		return super.onKeyDown(keyCode, event);		//他処理へ
	}
}

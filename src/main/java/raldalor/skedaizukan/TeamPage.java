/*
 * Activity that shows a team's web page in a WebView, chosen by the "team" extra of the launching
 * Intent. The WebViewClient intercepts every navigation. A link whose decoded URL starts with the
 * app_schema string is read as a member link, and the member name after "=" is passed with the
 * team to MemberDetailActionBar under request code 100. When that screen returns RESULT_OK,
 * onActivityResult passes the same result back and closes this activity too. The options menu is
 * built and handled by CreateMenu.
 */
package raldalor.skedaizukan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import raldalor.resourse.Const;
import raldalor.util.CreateMenu;
import raldalor.util.Utility;

import java.net.URLDecoder;

/**
 * パラメータで指定されたチーム名のwebページを表示する
 */
public class TeamPage extends AppCompatActivity{

	// 展開
	private Activity activity = this;
	private String teamMei;
	private ConnectivityManager cm;
	private WebView myWebView;
	// menu
	private CreateMenu createMenu = new CreateMenu(this);

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// チーム名を所得
		Intent intent = getIntent();
		// Must match one of the team string resources below; otherwise no page URL is chosen and
		// an empty URL is loaded.
		teamMei = intent.getStringExtra("team");

		// レイアウト指定
		setContentView(R.layout.team_page);

		Utility.AdMobCreate(this);

		// WebViewClientクラスを継承して独自のクラスを用意
		WebViewClient webViewClient = new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
		        // Older WebView callback; it and the API 24 overload below both route to
		        // handleUri, so links behave the same on every Android version.
		        return handleUri(view, Uri.parse(urlString));
		    }

			// メンバー名ボタンが押された時に表示される
		    @RequiresApi(api = Build.VERSION_CODES.N)
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		        return handleUri(view, request.getUrl());
		    }

		    /**
		     * WebViewの機能の表示実行
		     * @param view
		     * @param uri
		     * @return メンバー画面を開いた場合true、それ以外はfalse
		     */
		    private boolean handleUri(WebView view, Uri uri) {
		    	// 通信先のクエリを取得
		        String retQueryStr = "";
		        try {
			        String queryString = uri.toString();
			        // Decoded so a percent-encoded member name compares and splits as plain text;
			        // on failure the string stays empty and the schema check below fails.
			        retQueryStr = URLDecoder.decode(queryString, "UTF-8");
		        }catch(Exception e) {
		        	System.out.print(e);
		        }
		        // name=XXXX
		        // queryStringが本ＡＰＰのスキーマで始まるかを比較
		        if(retQueryStr.startsWith(getString(R.string.app_schema))) {
		        	// Takes the text after the first "?" and then after the first "="; for
		        	// example, a link ending in "?name=X" gives "X".
		        	String query = retQueryStr.split("\\?")[1];
		        	String memberName = query.split("=")[1];
		        	//　ネットワークの設定取得
		        	cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        	// ネットワークチェック
		        	NetworkInfo ni = cm.getActiveNetworkInfo();
		        	// ネットワークに接続されていなかった場合の処理
		        	if (ni == null) {
		        		//トースト表示
		        		Toast.makeText(activity, getString(R.string.network_error), Toast.LENGTH_LONG).show();
		        		// Without an active network it shows a toast and opens nothing;
		        		// stopLoading below is skipped on this path.
		        		return false;
		        	} else {
		        		Intent intent = new Intent(activity,MemberDetailActionBar.class);
		        		intent.putExtra("member", memberName);
		        		intent.putExtra("team", teamMei);
			        	// Request code 100 is matched in onActivityResult to finish this page when
			        	// the member screen reports RESULT_OK.
			        	startActivityForResult(intent, 100);
			        	// the member link is handled here, so the WebView does not load it
			        	return true;
		        	}
		        }
		        // Returns false after stopping, so links that do not match the schema are still
		        // passed to the WebView.
		        view.stopLoading();
		        return false;
		    }

		};

		// 通信クライアントを指定
		myWebView = (WebView) findViewById(R.id.webView_photo);
		myWebView.setWebViewClient(webViewClient);

		// webview JavaScript on
		WebSettings webSettings = myWebView.getSettings();
		// JavaScript is enabled for the loaded team page; the lint warning is suppressed on
		// onCreate.
		webSettings.setJavaScriptEnabled(true);
		// URL指定
		String url = "";
		// Maps the team name onto one of four fixed page URLs by comparing it with string
		// resources.
		if(teamMei.equals(getString(R.string.teamS))){
			url = Const.ALL_URL.TEAM_S_PAGE_URL.getStr();
		} else if(teamMei.equals(getString(R.string.teamKII))){
			url = Const.ALL_URL.TEAM_KII_PAGE_URL.getStr();
		} else if(teamMei.equals(getString(R.string.teamE))){
			url = Const.ALL_URL.TEAM_E_PAGE_URL.getStr();
		} else if(teamMei.equals(getString(R.string.kenkyusei))){
			url = Const.ALL_URL.KENKYUSEI_PAGE_URL.getStr();
		} 
		// URLを設定
		myWebView.loadUrl(url);


	}

	// menu固有のメソッド　オプションメニューの作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createMenu.addMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	// menu固有のメソッド　menuが選択されたときに実行される
	@SuppressWarnings("static-access")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu selection is handled entirely by CreateMenu, and its return value decides whether
		// the event counts as consumed.
		return createMenu.jikkoMenu(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	// activityの終了処理
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only the member-detail request is handled here; other request codes are ignored.
		if(requestCode == 100){
			/*
			 * resultCodeの確認
			 */
			if(resultCode == RESULT_OK){
			   Intent intent = new Intent();
			   setResult(RESULT_OK,intent);
			   finish();
			}
		}
	}
}

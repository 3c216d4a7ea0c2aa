/*
 * Fragment version of the team page that shows a page for a numbered graduate group in a WebView.
 * The "title" argument must contain a colon, and the text after it becomes the page number in the
 * URL. Navigation is handled as in TeamPage: app-schema links are read as member links and open
 * MemberDetailActionBar with the member name and the title. Other links are stopped and then
 * passed back to the WebView.
 */
package raldalor.skedaizukan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import raldalor.resourse.Const;
import raldalor.util.Utility;

import java.net.URLDecoder;

public class TeamPageFragment extends Fragment{

	// 展開
	private String teamMei;
	private ConnectivityManager cm;
	private WebView myWebView;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		@SuppressLint("InflateParams") View view = inflater.inflate(R.layout.team_page, container, false);
		// Stores the container's context; the WebViewClient below needs it for the network check,
		// the toast and the Intent.
		context = container.getContext();

		Utility.AdMobCreate(view);

		// チーム名を所得
		teamMei = getArguments().getString("title");

		// WebViewClientクラスを継承して独自のクラスを用意
		WebViewClient webViewClient = new WebViewClient() {
			// メンバー名ボタンが押された時に表示される
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                return handleUri(view, Uri.parse(urlString));
            }

            // メンバー名ボタンが押された時に表示される
            @RequiresApi(api = Build.VERSION_CODES.N)
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // API 24+ overload; both overloads call handleUri, so behaviour does not depend on
                // the Android version.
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
                    // If decoding fails the string stays empty and the schema test below is false,
                    // so only stopLoading and the false return run.
                    retQueryStr = URLDecoder.decode(queryString, "UTF-8");
                }catch(Exception e) {
                    System.out.print(e);
                }
                // name=XXXX
                // queryStringが本ＡＰＰのスキーマで始まるかを比較
                if(retQueryStr.startsWith(getString(R.string.app_schema))) {
                    // Member name is the value after the first "=" in the query; for example,
                    // "?name=X" yields "X".
                    String query = retQueryStr.split("\\?")[1];
                    String memberName = query.split("=")[1];
                    //　ネットワークの設定取得
                    cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // ネットワークチェック
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    // ネットワークに接続されていなかった場合の処理
                    if (ni == null) {
                        //トースト表示
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        return false;
                    } else {
                        Intent intent = new Intent(context,MemberDetailActionBar.class);
                        intent.putExtra("member", memberName);
                        // Sends the whole "title" argument, colon part included, as the team
                        // extra.
                        intent.putExtra("team", teamMei);
                        // Started from the fragment with request code 100, so any result goes to
                        // the fragment's own onActivityResult.
                        startActivityForResult(intent, 100);
                        // the member link is handled here, so the WebView does not load it
                        return true;
                    }
                }
                view.stopLoading();
                return false;
            }

		};

		// 通信クライアントを指定
		myWebView = (WebView) view.findViewById(R.id.webView_photo);
		myWebView.setWebViewClient(webViewClient);

		// webview JavaScript on
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// URL指定
		String num = teamMei.split(":")[1];
		// URLヘッド
		String head = Const.ALL_URL.SOTSUGYOSEI_PAGE_URL_HEAD.getStr();
		// 年度をURLにセッティング
		String url = head + num + ".html";
		// URLを設定
		myWebView.loadUrl(url);
		return view;
	}
}

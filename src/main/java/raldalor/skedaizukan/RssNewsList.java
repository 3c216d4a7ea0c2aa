/*
 * Shows the news RSS feed as a list and opens a tapped entry in RssShosai. onCreateView hides the
 * no-favourite text, starts a FileLoader and returns at once. The loader's callback then parses
 * the XML into RssData items, one per item element, and binds the list. Items keep feed order with
 * no sort, and the click handler reads rssArray by position, so the list and the adapter must
 * share the same object.
 */
package raldalor.skedaizukan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import raldalor.resourse.Const;
import raldalor.util.Utility;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * SKE48ニュースリスト　表示
 */
public class RssNewsList extends Fragment {

	private Context context;
	private FileLoader fLoader;
	private ArrayList<RssData> rssArray;//データ表示配列

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.rss_main_list,container,false );
		context = container.getContext();

		//お気に入りなし表示を隠す
		TextView textView = (TextView) view.findViewById(R.id.noFavorite);
		textView.setVisibility(View.GONE);

		// Created before the loader starts, so the callback always has a list to add to.
		rssArray = new ArrayList<RssData>();

		//ファイルを読み込んで、rssのデータを取得する
		fLoader = new FileLoader(this.context, view);
		fLoader.setOnCallBack(new FileLoader.CallBackFile() {
			@Override
			public void CallBack(String result) {
				RssData rssData = null;
				XmlPullParser xmlPullParser = Xml.newPullParser();
				try {
					xmlPullParser.setInput(new StringReader(result));
					int eventType = -1;
					while ((eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
						//1件の解析エラーでは処理を止めない
						try {
							switch (eventType) {
								case XmlPullParser.START_TAG:
									if (xmlPullParser.getName().equals("item")) {
										rssData = new RssData();
									} else if (xmlPullParser.getName().equals("title") && rssData != null) {
										// The title is split at the first ':' into site title and
										// article title. "【SKE48】" is removed, and anything over
										// 40 characters becomes its first 40 plus "...", 43 in
										// all. With no ':' the substring throws, and the item gets
										// no titles but is still added at its end tag.
										String str = xmlPullParser.nextText();
										int pos = str.indexOf(":");
										rssData.siteTitle = str.substring(0, pos);
										rssData.title = str.substring(pos + 1).replaceAll("【SKE48】", "");
										rssData.title = rssData.title.length() > 40 ? rssData.title.substring(0, 40) + "..." : rssData.title;
									} else if (xmlPullParser.getName().equals("link") && rssData != null) {
										rssData.link = xmlPullParser.nextText();
									} else if (xmlPullParser.getName().equals("description") && rssData != null) {
										rssData.description = xmlPullParser.nextText();
									} else if (xmlPullParser.getName().equals("pubDate") && rssData != null) {
										String date = xmlPullParser.nextText();
										rssData.date = date.split("T")[0].replace("-", ".") + " " + date.split("T")[1].substring(0, 5);
									}
									break;
								case XmlPullParser.END_TAG:
									// Items exist only after an item start tag, so elements before
									// the first item are ignored because rssData is still null.
									if (xmlPullParser.getName().equals("item") && rssData != null) {
										//配列に格納
										rssArray.add(rssData);
									}
									break;
								case XmlPullParser.TEXT:
									break;
							}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}

				// Bound inside the callback because the list data exists only after the download
				// and parse.
				ListView listView = (ListView) view.findViewById(R.id.listView1);
				listView.setAdapter(new rssNewsAdapter(context, R.layout.rss_news_list, rssArray));
				//リストクリック処理
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						intent.setClassName(getString(R.string.package_name), getString(R.string.package_name) + ".RssShosai");        //クラス名をセット
						intent.putExtra("url", Uri.parse(rssArray.get(position).link).toString());
						intent.putExtra("kubun", "0");
						startActivity(intent);
					}

				});
			}

		});

		//ファイルの読み込み
		fLoader.execute(Const.GET_RSS_URL.RSS_NEWS.getUrl());

		return view;

	}

	@Override
	public void onPause() {
		// Only the field is cleared; no call is made on the loader.
		if (!Utility.isNull(fLoader)) {
			fLoader = null;
		}
		super.onPause();
	}
}

/*
 * Lists blog RSS entries and opens the tapped entry in the RssShosai activity. The "class"
 * argument sets the mode. For the favourites mode, onCreateView first loads the favourite names
 * from a database, stops with a message if there are none, and later keeps only entries whose
 * title contains a name. FileLoader fetches the feed and passes its text to a callback. The
 * callback parses it with XmlPullParser into RssData objects, sets the list adapter and installs
 * the click handler.
 */
package raldalor.skedaizukan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import raldalor.util.BlogOshimenDBHelper;
import raldalor.util.BlogOshimenDaoDto;
import raldalor.util.BlogOshimenGetDao;
import raldalor.util.Utility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class RssBlogList extends Fragment {

	/**
	 * Filled by the loader callback. The click listener reads it by position, so its order must
	 * match the adapter's.
	 */
	private ArrayList<RssData> rssArray;
	private FileLoader fLoader;
	//お気に入りリストの情報を取得する
	private Set<String> oshimenSet;
	/**
	 * Each stored name may hold several comma-separated names, which the feed filter splits apart.
	 */
	private List<BlogOshimenDaoDto> oshimenList;
	private Context context;
	//呼び出し元の区分
	private String rootClassName;
	/**
	 * Argument value that switches on the favourites-only mode.
	 */
	private static final String OSHIMEN_CLASS_NAME = "rssBlogOshimenList";

	//Fragment内の処理
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
										Bundle savedInstanceState) {

		// Set to empty first so the non-favourites mode never reads a null set.
		oshimenSet = new HashSet<>();
		final View rootView = inflater.inflate(R.layout.rss_main_list, container, false);
		context = container.getContext();

		//メイン画面で押されたどのボタンから飛んできたのかを判断
		rootClassName = getArguments().getString("class");

		TextView noFavorite = (TextView) rootView.findViewById(R.id.noFavorite);
		noFavorite.setVisibility(View.GONE);

		// Favourites mode loads the names before any network work is started.
		if (rootClassName.equals(OSHIMEN_CLASS_NAME)) {
			//お気に入りリストタブから来た場合、お気に入りに登録されている人物があるかどうかを判断。
			initialOshimenBlogList(rootView);
			// No favourites means no loader is started; the message is already shown by
			// initialOshimenBlogList.
			if (oshimenSet.isEmpty()) {
				return rootView;
			}
		}

		rssArray = new ArrayList<>();
		//RSSを取得して解析する
		fLoader = new FileLoader(context, rootView);
		// The callback does all parsing and list setup once the feed text arrives.
		fLoader.setOnCallBack(
				new FileLoader.CallBackFile() {
					@Override
					public void CallBack(String result) {

						//XMLのオブジェクトを生成
						XmlPullParser xmlPullParser = Xml
								.newPullParser();

						try {
							//XMLを解析を開始
							xmlPullParser.setInput(
									new StringReader(result));

							// Stays null until the first item starts, so channel-level title, link
							// and description tags are ignored.
							RssData c = null;

							// The label lets END_DOCUMENT leave the while loop from inside the
							// switch.
							NEXT:
							while (true) {

								int eventType;
								try {
									// A read error ends parsing, but items collected so far are
									// kept.
									eventType = xmlPullParser.next();
								} catch (Exception e) {
									//読み込みに失敗したら解析を終える
									break;
								}

								//一つのタグの解析に失敗しても次のタグへ進む
								try {
									switch (eventType) {
										case XmlPullParser.END_DOCUMENT: {
											break NEXT;
										}

										case XmlPullParser.START_TAG: {
											if (xmlPullParser.getName().equals("item")) {
												c = new RssData();
											} else if (xmlPullParser.getName().equals("title")) {
												if (c != null) {

													c.title = xmlPullParser.nextText();
												}
											} else if (xmlPullParser.getName().equals("link")) {
												if (c != null) {

													c.link = xmlPullParser.nextText();
												}
											} else if (xmlPullParser.getName().equals("description")) {
												if (c != null) {

													c.description = xmlPullParser.nextText();
												}
											} else if (xmlPullParser.getName().equals("pubDate")) {
												if (c != null) {
													//yyyy-MM-ddTHH:mm... を yyyy.MM.dd HH:mm に変換する
													String date = xmlPullParser.nextText();
													// If the text has no "T", the index [1] throws; the
													// inner catch skips it, so the item keeps no date
													// but is still added.
													c.date = date.split("T")[0].replace("-", ".") + " " + date.split("T")[1].substring(0, 5);
												}
											}
											break;
										}

										case XmlPullParser.END_TAG: {
											if (xmlPullParser.getName().equals("item")) {

												if (c == null) {
													break;
												}
												// Each favourite entry is split on commas. The item
												// is added once, when the modified title contains any
												// one name of any entry.
												if (rootClassName.equals(OSHIMEN_CLASS_NAME)) {
													oshimenLoop:
													for (String oshimen : oshimenSet) {

														String[] names = oshimen.split(",");
														for (String name : names) {
															if (Utility.modify(c.title).indexOf(name) != -1) {
																rssArray.add(c);
																break oshimenLoop;
															}
														}
													}
												} else {
													rssArray.add(c);
												}
											}
										}
									}
								} catch (Exception e) {
								}
							}
						} catch (Exception e) {
						}

						//お気に入り登録者がブログの記事に存在しない場合、
						//お気に入りに登録されている人物ブログ記事が無い場合、
						//お気に入り登録されている場合、記事が存在しない場合にメッセージを出す
						if (rssArray.isEmpty()) {

							// The shown text is the no_oshimen string in both modes.
							listInvisibleMsgVisible(rootView);
						}

						//parseされたデータをadapterのコンストラクターにセットする
						ListView listView = (ListView) rootView.findViewById(R.id.listView1);
						listView.setAdapter(new rssBlogAdapter(context, R.layout.rss_blog_list, rssArray));

						//リストをクリックした時にWebViewで飛ぶ
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								//インテントを生成(CLASSNAMEを指定)
								Intent intent = new Intent();
								// The target class name is the package_name resource plus
								// ".RssShosai".
								intent.setClassName(getString(R.string.package_name), getString(R.string.package_name) + ".RssShosai");
								//urlの設定
								String rssurl = Uri.parse(rssArray.get(position).link).toString();

								// パラメータを渡す場合
								intent.putExtra("url", rssurl);
								//タップされたのはブログなのでブログであることを示す値をセットする
								intent.putExtra("kubun", "1");
								//RssShosaiを起動
								startActivity(intent);
							}
						});
					}
				});
		// Loading starts here; everything above runs later in the callback.
		fLoader.execute(Const.GET_RSS_URL.RSS_BLOG.getUrl());
		return rootView;
	}

	//blog記事一覧からDBに保存されているお気に入りの人物のみを対象に記事を抽出するように処理をする
	private View initialOshimenBlogList(View rootView) {

		//お気に入りブログリストから飛んできたことを明示するためにtrueを代入。
		SharedPreferences blogOshimenListChk = context.getSharedPreferences("blogOshimenList", Context.MODE_PRIVATE);
		// Records in preferences that the favourites blog list was opened.
		SharedPreferences.Editor ed = blogOshimenListChk.edit();
		ed.putBoolean("blogOshimenList", true);
		ed.commit();

		//DBから取得
		BlogOshimenDBHelper helper = new BlogOshimenDBHelper(context, null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		BlogOshimenGetDao dao = new BlogOshimenGetDao(db);
		// Reads every saved favourite; the set then drops duplicate names.
		oshimenList = dao.findAll();
		db.close();
		oshimenSet = new HashSet<>();
		for (BlogOshimenDaoDto dto : oshimenList) {
			oshimenSet.add(dto.getName());
		}
		//お気に入りに登録された人が居ない場合はメッセージを出す。
		if (oshimenSet.isEmpty()) {
			listInvisibleMsgVisible(rootView);
			// With no favourites, the list is hidden and Utility.alartHyoji is shown on top of the
			// message.
			Utility.alartHyoji(context);
		} else {
			TextView noFavorite = (TextView) rootView.findViewById(R.id.noFavorite);
			noFavorite.setVisibility(View.GONE);
		}

		// Always returns null; the caller ignores the result.
		return null;
	}

	private void listInvisibleMsgVisible(View rootView) {

		ListView listView = (ListView) rootView.findViewById(R.id.listView1);
		listView.setVisibility(View.GONE);
		TextView noFavorite = (TextView) rootView.findViewById(R.id.noFavorite);
		noFavorite.setVisibility(View.VISIBLE);
		noFavorite.setText(R.string.no_oshimen);
	}

	@Override
	public void onPause() {

		//ローダーへの参照を破棄する
		if (!Utility.isNull(fLoader)) {

			// Only the field is cleared; the running loader is not stopped.
			fLoader = null;
		}
		super.onPause();
	}
}

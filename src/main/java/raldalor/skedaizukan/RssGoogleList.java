/*
 * Shows the Google+ RSS feed as a list: either every entry, or only entries from favourite
 * members, chosen by the "class" argument that RssMainActivity's tab listener sets. On the
 * favourite tab, onCreateView first builds the set of favourite SNS ids from the local database,
 * and it stops early when that set is empty. Otherwise it starts FileLoader, whose callback parses
 * the XML into RssData, filters it and calls setupLayout to sort and bind the list. rssArray is
 * filled only by that callback and then read by the sort, the adapter and the click handler, so
 * setupLayout must run after parsing.
 */
package raldalor.skedaizukan;

import android.content.Context;
import android.content.Intent;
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
import raldalor.util.GoogleOshimenDBHelper;
import raldalor.util.GoogleOshimenDaoDto;
import raldalor.util.GoogleOshimenGetDao;
import raldalor.util.MemberDataDao;
import raldalor.util.Utility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * Googleリスト　表示
 */
public class RssGoogleList extends Fragment{
	private Context context;
	private FileLoader fLoader;
	private List<RssData> rssArray;//データ表示配列
	private String rootClassName;
	private final static String OSHIMEN_CLASS_NAME = "rssGoogleOshimenList";
	private MemberDataDao mddao;
	/** おしメンデータ全部 */
	private List<GoogleOshimenDaoDto> oshimenList;
	/**
	 * Holds the SNS ids of favourite members; because it is a set, two favourites with the same id
	 * count once.
	 */
	private Set<String>  oshimenSet;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created here so the isEmpty check never sees null, even on the timeline tab, which skips
		// initialOshimenGoogleList.
		oshimenSet = new HashSet<String>();
		final View view = inflater.inflate(R.layout.rss_main_list,container,false );
		context = container.getContext();
		rootClassName = getArguments().getString("class");

		//お気に入りなし表示を隠す
		TextView textView = (TextView) view.findViewById(R.id.noFavorite);
		textView.setVisibility(View.GONE);

		//お気に入りだけ表示してる場合、対象データがあるかチェックする
		if(rootClassName.equals(OSHIMEN_CLASS_NAME)){
			initialOshimenGoogleList(view);
			//データがなかった場合、ここから先処理を行わない。
			if(oshimenSet.isEmpty()){
				return view;
			}
		}

		rssArray = new ArrayList<RssData>();

		//ファイルを読み込んで、rssのデータを取得する
		fLoader = new FileLoader(this.context,view);
		fLoader.setOnCallBack(new FileLoader.CallBackFile() {
			@Override
			public void CallBack(String result) {
				RssData rssData = null;
				XmlPullParser xmlPullParser = Xml.newPullParser();

				try {
					xmlPullParser.setInput(new StringReader(result));
					int eventType = -1;
					while((eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT){
						//1件の解析エラーでは処理を止めない
						try {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if(xmlPullParser.getName().equals("item")){
									rssData = new RssData();
								}
								else if(xmlPullParser.getName().equals("title") && rssData != null){
									// The title text must hold a ';', with the name before it and
									// the image URL after it. The name is then cut before the
									// character that precedes '@', so "Abc @x;u" gives name "Abc"
									// and imageUrl "u". A missing ';' or '@' throws, the inner
									// catch swallows it, and the item keeps whatever fields were
									// already set.
									String strAry[] = xmlPullParser.nextText().split(";");
									rssData.nameTitle = strAry[0];
									rssData.imageUrl = strAry[1];
									rssData.nameTitle = rssData.nameTitle.substring(0,rssData.nameTitle.indexOf("@") - 1);

								}else if(xmlPullParser.getName().equals("link") && rssData != null){
									rssData.link = xmlPullParser.nextText();
								}
								else if(xmlPullParser.getName().equals("description") && rssData != null){
									rssData.description = xmlPullParser.nextText();
								}
								else if(xmlPullParser.getName().equals("pubDate") && rssData != null){
									String date = xmlPullParser.nextText();
									// Keeps the date part with '-' turned into '.' plus the first
									// five characters of the time, so "YYYY-MM-DDThh:mm:ss"
									// becomes "YYYY.MM.DD hh:mm".
									rssData.date = date.split("T")[0].replace("-", ".") + " " + date.split("T")[1].substring(0, 5);
								}
								break;
							case XmlPullParser.END_TAG:
								if(xmlPullParser.getName().equals("item") && rssData != null){
									//配列に格納
									//お気に固有の処理
									if(rootClassName.equals(OSHIMEN_CLASS_NAME)){
										// The member id is the slice of the link between the two
										// offsets in Const.GOOGLE_ID; on the favourite tab, only
										// items whose id is in oshimenSet are kept.
										String memberId = rssData.link.substring(Const.GOOGLE_ID[0],Const.GOOGLE_ID[1]);
										if(oshimenSet.contains(memberId)){
											rssArray.add(rssData);
										}
									}else{
										rssArray.add(rssData);
									}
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
				// Runs even when parsing fails outright, so the list is bound with whatever items
				// were collected, possibly none.
				setupLayout(view);
			}
		});

		fLoader.execute(Const.GET_RSS_URL.RSS_GOOGLE.getUrl());

		return view;
	}

	/**
	 * OSHIMEN_CLASS_NAMEのときに、存在チェックを行う。
	 */
	private View initialOshimenGoogleList(View view) {

		//お気に入りのおしメンを読み込む
		GoogleOshimenDBHelper dbhelper = new GoogleOshimenDBHelper(context, null, 1);
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		GoogleOshimenGetDao dao = new GoogleOshimenGetDao(db);
		oshimenList = dao.findAll();
		db.close();

		oshimenSet = new HashSet<String>();

		// The MemberDataDao is opened lazily on the first favourite and reused after that; each
		// favourite's name is mapped to its "Google+" SNS id.
		for(GoogleOshimenDaoDto dto:oshimenList){
			if (Utility.isNull(mddao)){
				mddao = Utility.initMDDB(context);
			}
			String memberSnsId = mddao.getSnsIdByKName(dto.name,Const.SNS_KIND_GOOGLE);
			oshimenSet.add(memberSnsId);
		}

		// An empty set hides the list, shows the no_oshimen text in its place and calls
		// Utility.alartHyoji.
		if(oshimenSet.isEmpty()){
			ListView listView = (ListView) view.findViewById(R.id.listView1);
			listView.setVisibility(View.GONE);
			TextView textView = (TextView) view.findViewById(R.id.noFavorite);
			textView.setVisibility(View.VISIBLE);
			textView.setText(R.string.no_oshimen);
			Utility.alartHyoji(context);
		}else{
			TextView textView = (TextView) view.findViewById(R.id.noFavorite);
			textView.setVisibility(View.GONE);
		}

		return null;
	}

	public void setupLayout(View view){
		//ListViewを取得
		ListView listView = (ListView) view.findViewById(R.id.listView1);

		//日時順　最新順に並び替え
		Collections.sort(rssArray, new Comparator<RssData>() {
			@Override
			public int compare(RssData x, RssData y) {
				// Compares y against x, so larger getDate() values come first.
				return y.getDate().compareTo(x.getDate());
			}
		});

		//リストデータとリストレイアウト、項目レイアウトを設定
		listView.setAdapter(new rssGoogleAdapter(context,R.layout.rss_google_list, rssArray));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClassName(getString(R.string.package_name),getString(R.string.package_name) + ".RssShosai");		//クラス名をセット
				// position indexes rssArray, the same list handed to the adapter after sorting, so
				// it points at the tapped row. kubun "0" makes RssShosai turn JavaScript on.
				intent.putExtra("url", Uri.parse(rssArray.get(position).link).toString());
				intent.putExtra("kubun", "0");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		// Only the field is cleared; no call is made on the loader here.
		if( !Utility.isNull(fLoader)){
			fLoader = null;
		}
		super.onPause();
	}
}

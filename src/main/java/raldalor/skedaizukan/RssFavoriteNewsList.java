/*
 * Shows the news items saved to the local database as favourites, sorted with StringComparator, in
 * a list. Tapping an item opens RssShosai with its link and kubun "1". The dao used to read the
 * items is kept and exposed through a getter and setter.
 */
package raldalor.skedaizukan;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import raldalor.util.RssNewsDBHelper;
import raldalor.util.RssNewsDao;
import raldalor.util.StringComparator;
import raldalor.util.Utility;

import java.util.ArrayList;
import java.util.Collections;

public class RssFavoriteNewsList extends Fragment {

	private ArrayList<RssData> rssArray;
	private Context context;
	/**
	 * Created in onCreateView from a database helper; can be replaced through setDao.
	 */
	private RssNewsDao dao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rss_main_list, container, false);


		context = container.getContext();
		TextView noFavorite = (TextView) rootView.findViewById(R.id.noFavorite);
		noFavorite.setVisibility(View.GONE);

		rssArray = new ArrayList<>();
		RssNewsDBHelper helper = new RssNewsDBHelper(context, null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		dao = new RssNewsDao(db);
		// All saved items are copied into the list at once.
		rssArray.addAll(dao.findAll());
		db.close();

		// In this branch the list is hidden, the no_favorite message is shown, and no adapter is
		// set.
		if (Utility.isNull(rssArray)) {
			ListView listView = (ListView) rootView.findViewById(R.id.listView1);
			listView.setVisibility(View.GONE);
			noFavorite.setVisibility(View.VISIBLE);
			noFavorite.setText(R.string.no_favorite);
			return rootView;
		}
		// Sorted before the adapter is built, so click positions index the same order the list
		// shows.
		Collections.sort(rssArray, new StringComparator());
		ListView listView = (ListView) rootView.findViewById(R.id.listView1);

		//DBから取得したデータをadapterのコンストラクターにセットする
		listView.setAdapter(new rssNewsAdapter(context, R.layout.rss_news_list, rssArray));

		//リストをクリックした時にWebViewで飛ぶ
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				//インテントを生成(CLASSNAMEを指定)
				Intent mIntent = new Intent();
				mIntent.setClassName(getString(R.string.package_name), getString(R.string.package_name) + ".RssShosai");
				//urlの設定
				String rssurl = Uri.parse(rssArray.get(position).link).toString();

				// パラメータを渡す場合
				mIntent.putExtra("url", rssurl);
				//区分の値をセットする
				mIntent.putExtra("kubun", "1");
				//RssShosaiを起動
				startActivity(mIntent);
			}
		});
		return rootView;
	}

	public RssNewsDao getDao() {
		return dao;
	}

	public void setDao(RssNewsDao dao) {
		this.dao = dao;
	}
}

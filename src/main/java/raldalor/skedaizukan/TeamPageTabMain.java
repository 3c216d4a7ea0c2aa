/*
 * Builds the graduate screen as one action-bar tab per graduation year. onCreate puts the year
 * from rssTwitterAdapter.getOGLastYear first, then adds each distinct year it finds in the
 * graduate teams of the member database. Each tab gets a YearTabListener that creates its
 * TeamPageFragment on first selection and afterwards only attaches or detaches that same instance.
 * An OK result from a screen started here closes this screen too and passes OK on.
 */
package raldalor.skedaizukan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import raldalor.util.CreateMenu;
import raldalor.util.MemberAllDataDto;
import raldalor.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 卒業生ページ　卒業年度ごとのタブ（最新の年度が先頭）
 */
public class TeamPageTabMain extends AppCompatActivity {

	/**
	 * A single helper both builds the options menu and handles its items.
	 */
	private CreateMenu createMenu = new CreateMenu(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String sotsugyosei = getString(R.string.sotsugyosei);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getIntent().getStringExtra("team"));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// 年度の一覧（卒業生のチーム名は「卒業生」＋年度、新しい順）
		List<String> years = new ArrayList<String>();
		years.add(String.valueOf(rssTwitterAdapter.getOGLastYear(this)));
		for (MemberAllDataDto dto : Utility.initMDDB(this).getAllDataFromTeam(sotsugyosei)) {
			// This keeps the text after the graduate prefix, so a team named the prefix plus a
			// year gives just the year. A team shorter than the prefix throws
			// StringIndexOutOfBoundsException. The prefix itself is not checked.
			String year = dto.getTeam().substring(sotsugyosei.length());
			// Keeps the first place each year appears, which also drops a year equal to the one
			// added first.
			if (!years.contains(year)) {
				years.add(year);
			}
		}
		for (String year : years) {
			// The same prefix-colon-year string becomes the fragment's argument and its tag.
			actionBar.addTab(actionBar.newTab().setText(year)
					.setTabListener(new YearTabListener(sotsugyosei + ":" + year)));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createMenu.addMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return createMenu.jikkoMenu(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// メンバー画面から終了が返ってきた場合はこの画面も閉じる
		if (resultCode == RESULT_OK) {
			// Passes the OK result on to whatever started this screen, so a chain of screens
			// closes together.
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	/**
	 * 年度のタブ　"title" 引数（卒業生:年度）を持つTeamPageFragmentを表示する
	 */
	private class YearTabListener implements ActionBar.TabListener {
		private final String title;
		private Fragment fragment;

		YearTabListener(String title) {
			this.title = title;
			// 再生成された画面では復元済みのフラグメントを使う（未選択のタブと同じく外しておく）
			fragment = getSupportFragmentManager().findFragmentByTag(title);
			// A restored fragment that is still attached would show on top of the selected tab, so
			// it is detached here and attached again only when its tab is selected.
			if (fragment != null && !fragment.isDetached()) {
				getSupportFragmentManager().beginTransaction().detach(fragment).commit();
			}
		}

		/**
		 * The first selection creates the fragment. The tag set on add lets the constructor find
		 * it again after the activity is recreated.
		 */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment == null) {
				fragment = new TeamPageFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				fragment.setArguments(bundle);
				ft.add(android.R.id.content, fragment, title);
			} else {
				ft.attach(fragment);
			}
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment != null) {
				// Detaching keeps the fragment in the manager, so selecting the tab again reuses
				// the same instance instead of adding another.
				ft.detach(fragment);
			}
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}

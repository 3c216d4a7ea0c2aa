/*
 * Tests of the settings screens reached from the main menu's options, and of the favourite tables
 * for Google, Twitter and blog, each a separate SQLite database. settings() opens SetteiList
 * through the menu item, and row() clicks a list row and returns the activity it started, so each
 * screen is reached the way a user reaches it. The google(), twitter() and blog() helpers open the
 * three favourite databases at version 1 to check what the screens wrote.
 */
package raldalor.skedaizukan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldalor.skedaizukan.AppTestSupport.context;
import static raldalor.skedaizukan.AppTestSupport.launch;
import static raldalor.skedaizukan.AppTestSupport.next;
import static raldalor.skedaizukan.AppTestSupport.press;
import static raldalor.skedaizukan.AppTestSupport.touch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import raldalor.util.BlogOshimenDBHelper;
import raldalor.util.BlogOshimenGetDao;
import raldalor.util.CacheSettei;
import raldalor.util.CreateMenu;
import raldalor.util.FavMemberList;
import raldalor.util.FavMemberSettei;
import raldalor.util.FavoriteJanruList;
import raldalor.util.FavoriteTeamList;
import raldalor.util.GoogleOshimenDBHelper;
import raldalor.util.GoogleOshimenDaoDto;
import raldalor.util.GoogleOshimenGetDao;
import raldalor.util.GoogleSettei;
import raldalor.util.ImageDBHelper;
import raldalor.util.ImageGetDao;
import raldalor.util.SetteiList;
import raldalor.util.TwitterOshimenDBHelper;
import raldalor.util.TwitterOshimenDaoDto;
import raldalor.util.TwitterOshimenGetDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, and the favourite settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SetteiList settings() {
		Listmain menu = Robolectric.buildActivity(Listmain.class).setup().get();
		shadowOf(menu).clickMenuItem(CreateMenu.MenuSettei);
		return next(menu, SetteiList.class);
	}

	/**
	 * Clicks the row at that position and returns the activity that the click started, which must
	 * be of class cls.
	 */
	private static <T extends android.app.Activity> T row(android.app.Activity from, int list, int position, Class<T> cls) {
		shadowOf((ListView) from.findViewById(list)).performItemClick(position);
		return next(from, cls);
	}

	private static GoogleOshimenGetDao google() {
		return new GoogleOshimenGetDao(new GoogleOshimenDBHelper(context(), null, 1).getWritableDatabase());
	}

	private static TwitterOshimenGetDao twitter() {
		return new TwitterOshimenGetDao(new TwitterOshimenDBHelper(context(), null, 1).getWritableDatabase());
	}

	private static BlogOshimenGetDao blog() {
		return new BlogOshimenGetDao(new BlogOshimenDBHelper(context(), null, 1).getWritableDatabase());
	}

	@Test
	public void settingsSaveTheGoogleChoiceAndTheCacheChecks() {
		SetteiList settings = settings();
		GoogleSettei google = row(settings, R.id.setteilist, 0, GoogleSettei.class);
		RadioGroup group = google.findViewById(R.id.radiogroup);
		// Before anything is chosen, the WebView option is checked.
		assertEquals(R.id.webview_browser, group.getCheckedRadioButtonId());
		group.check(R.id.conf_always);
		// Checking a button saves its name under "gRadio" at once, with no save step.
		assertEquals("conf_always", context().getSharedPreferences("gRadio", Context.MODE_PRIVATE).getString("gRadio", null));

		// Set before the cache screen opens because the screen reads it; the yyyyMMdd value
		// appears in the checkbox label as yyyy/MM/dd.
		context().getSharedPreferences("delete_day", Context.MODE_PRIVATE).edit().putString("delete_day", "20261201").commit();
		CacheSettei cache = row(settings, R.id.setteilist, 1, CacheSettei.class);
		CheckBox month = cache.findViewById(R.id.imgae_month_cache_checkbox);
		// Monthly deletion is on by default.
		assertTrue(month.isChecked());
		assertTrue(month.getText().toString().contains("2026/12/01"));
		// Each click toggles one box and saves it to its own preference file: monthly deletion
		// off, cache and image cache on.
		month.performClick();
		((CheckBox) cache.findViewById(R.id.cache_checkbox)).performClick();
		((CheckBox) cache.findViewById(R.id.imgae_cache_checkbox)).performClick();
		assertFalse(context().getSharedPreferences("imageMonthDelCheckbox", Context.MODE_PRIVATE).getBoolean("imageMonthDelCheckbox", true));
		assertTrue(context().getSharedPreferences("cacheCheckbox", Context.MODE_PRIVATE).getBoolean("cacheCheckbox", false));
		assertTrue(context().getSharedPreferences("imageCacheCheckbox", Context.MODE_PRIVATE).getBoolean("imageCacheCheckbox", false));
	}

	@Test
	public void memberStarSetsAndClearsAllOfTheMembersFavourites() throws Exception {
		launch();
		FavoriteTeamList teams = row(settings(), R.id.setteilist, 2, FavoriteTeamList.class);
		ListView list = teams.findViewById(R.id.favorite_team_list);
		// Six rows: one per team and a last row that deletes all favourites.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(context().getString(R.string.oshimen_all_delete), list.getAdapter().getItem(5));
		FavMemberList members = row(teams, R.id.favorite_team_list, 0, FavMemberList.class);
		TableLayout table = members.findViewById(R.id.tablelayout);
		// The first team's table has two rows: row 0 is 青空花子 (aozora_hanako) and row 1 is 森川桃
		// (morikawa_momo).
		assertEquals(2, table.getChildCount());
		// each member's icon is fetched once and kept in the image cache
		AppTestSupport.waitUntil(() -> new ImageGetDao(new ImageDBHelper(context(), null, 1).getReadableDatabase()).findByName("morikawa_momo_icon") != null);

		View star = table.getChildAt(0).findViewById(R.id.star);
		// One star sets every favourite the member has, each table keyed differently: Google by
		// kanji name, Twitter by romanized name, blog by blog title.
		touch(star);
		assertNotNull(google().findByName("青空花子"));
		assertNotNull(twitter().findByName("aozora_hanako"));
		assertNotNull(blog().findByName("はなこ日記"));
		// A second touch clears all of them again.
		touch(star);
		assertTrue(google().findAll().isEmpty() && twitter().findAll().isEmpty() && blog().findAll().isEmpty());
		// 森川桃 has no Google+ id: her star clears again what it set
		View momo = table.getChildAt(1).findViewById(R.id.star);
		touch(momo);
		assertNotNull(twitter().findByName("morikawa_momo"));
		touch(momo);
		assertTrue(twitter().findAll().isEmpty() && blog().findAll().isEmpty());

		// An up touch on the row itself, not on its star, opens that member's favourite settings.
		touch(table.getChildAt(0), MotionEvent.ACTION_UP);
		FavMemberSettei member = next(members, FavMemberSettei.class);
		TableLayout kinds = member.findViewById(R.id.oshimen_settei_list);
		// Three rows, one per favourite kind; row 2 toggles only the Twitter favourite.
		assertEquals(3, kinds.getChildCount());
		touch(kinds.getChildAt(2));
		assertNotNull(twitter().findByName("aozora_hanako"));
		touch(kinds.getChildAt(2));
		assertNull(twitter().findByName("aozora_hanako"));
		// After the toggle, the row's second cell shows twitter_oshimen_text.
		assertEquals(context().getString(R.string.twitter_oshimen_text),
				((android.widget.TextView) ((TableRow) kinds.getChildAt(2)).getChildAt(1)).getText().toString());

		// a blog title with commas is found as it was stored
		FavMemberSettei hoshi = AppTestSupport.start(FavMemberSettei.class, new Intent().putExtra("member", "ono_hoshi"));
		View blogRow = ((TableLayout) hoshi.findViewById(R.id.oshimen_settei_list)).getChildAt(0);
		touch(blogRow);
		assertNotNull(blog().findByName("星のブログ,ほしログ"));
		touch(blogRow);
		assertTrue(blog().findAll().isEmpty());
	}

	@Test
	public void deleteAllFavouritesOfOneKind() {
		// One Google row and one Twitter row are seeded so that deleting one kind can be told
		// apart from deleting everything.
		google().insert(new GoogleOshimenDaoDto("川村鈴"));
		twitter().insert(new TwitterOshimenDaoDto("ishii_sora"));
		FavoriteJanruList kinds = Robolectric.buildActivity(FavoriteJanruList.class).setup().get();
		// Row 2 of the kinds list is Twitter, and the negative button confirms the deletion.
		shadowOf((ListView) kinds.findViewById(R.id.favorite_team_list)).performItemClick(2);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(twitter().findAll().isEmpty());
		// The Google favourite is kept.
		assertEquals(1, google().findAll().size());
	}
}

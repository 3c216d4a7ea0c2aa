/*
 * Robolectric tests start the Listmain launch activity and then read back what it left in the
 * databases and shared preferences. They cover the member sync and its "syncDay" record, how a
 * day's sync is skipped or retried, monthly image-cache deletion keyed on "delete_day", menu
 * paging, the rating prompt counted in "kidoKaisu", the exit confirmation and closing without a
 * network. Each test writes preferences or cache rows before building the activity because the
 * launch reads them during setup. Results are checked through the same DAOs and preference names
 * that the app uses.
 */
package raldalor.skedaizukan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldalor.skedaizukan.AppTestSupport.context;
import static raldalor.skedaizukan.AppTestSupport.launch;
import static raldalor.skedaizukan.AppTestSupport.launcher;
import static raldalor.skedaizukan.AppTestSupport.next;
import static raldalor.skedaizukan.AppTestSupport.press;
import static raldalor.skedaizukan.AppTestSupport.touch;
import static raldalor.skedaizukan.AppTestSupport.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import raldalor.resourse.Const;
import raldalor.util.ImageDBHelper;
import raldalor.util.ImageDaoDto;
import raldalor.util.ImageGetDao;
import raldalor.util.MemberAllDataDto;
import raldalor.util.Utility;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launch with its daily sync, and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchSyncsMembersThenShowsMainMenu() throws Exception {
		// The member table is read straight after this call, so the sync has to be finished by the
		// time launch() returns the menu.
		Listmain menu = launch();

		// Nine rows, each one a member from the sync reply; the SNS ids below are joined onto
		// these rows.
		assertEquals(9, Utility.initMDDB(context()).findAll().size());
		MemberAllDataDto hanako = Utility.initMDDB(context()).getAllDataFromEijiName("aozora_hanako");
		assertEquals("hanako_tw", hanako.getTwitter_id());
		assertEquals("100000000000000000001", hanako.getGoogle_id());
		// A member with no 755 id in the reply gets null here, not an empty string.
		assertNull(Utility.initMDDB(context()).getAllDataFromEijiName("yamada_tsuki").getNanagogo_id());
		// The sync day is kept as "yyyy/MM/dd", unlike "delete_day", which uses "yyyyMMdd".
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()),
				context().getSharedPreferences("syncDay", Context.MODE_PRIVATE).getString("syncDay", null));
		assertTrue(menu.findViewById(R.id.main_menu) != null);
	}

	@Test
	public void syncRunsOncePerDay() throws Exception {
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// With today already recorded under "syncDay", the launch has to skip the sync.
		context().getSharedPreferences("syncDay", Context.MODE_PRIVATE).edit().putString("syncDay", today).commit();
		launcher();
		// The real sleep plus idling the main looper give any background work time to run, so the
		// empty table shows that no sync ran rather than that it had not yet finished.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, Utility.initMDDB(context()).findAll().size());
	}

	@Test
	public void syncWithAReplyThatIsNoJsonIsTriedAgainAtTheNextLaunch() throws Exception {
		SharedPreferences syncDay = context().getSharedPreferences("syncDay", Context.MODE_PRIVATE);
		// Every request gets HTTP 200 with an HTML body, which the sync cannot parse as JSON;
		// try-with-resources shuts the server down before the checks.
		try (AutoCloseable server = AppTestSupport.answerAll(200, "<html>busy</html>")) {
			launcher();
			// A missing "syncDay" key is what makes the next launch sync again, so the test waits
			// for that state.
			waitUntil(() -> !syncDay.contains("syncDay"));
		}
		// Nothing from the unparsable reply reaches the member table.
		assertEquals(0, Utility.initMDDB(context()).findAll().size());
	}

	@Test
	public void monthlyDeletionEmptiesImageCacheAfterAMonth() throws Exception {
		// The image cache is its own database, opened here at version 1 with no cursor factory, so
		// the test can seed it directly.
		ImageGetDao images = new ImageGetDao(new ImageDBHelper(context(), null, 1).getWritableDatabase());
		ImageDaoDto dto = new ImageDaoDto();
		dto.setName("live1");
		dto.setImage(new byte[] { 1 });
		images.insert(dto);
		Context prefs = context();
		// A stored deletion day more than a month in the past makes the launch's monthly check
		// clear the cache.
		prefs.getSharedPreferences("delete_day", Context.MODE_PRIVATE).edit().putString("delete_day", "20000101").commit();

		launcher();

		// The checks follow launcher() directly, so the deletion must be done during activity
		// setup.
		assertTrue(images.findAll().isEmpty());
		// After deleting, "delete_day" is reset to today, which starts the next month-long period.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
				prefs.getSharedPreferences("delete_day", Context.MODE_PRIVATE).getString("delete_day", null));
	}

	@Test
	public void menuSwitchesPagesAndOpensScreens() throws Exception {
		Listmain menu = launch();
		LinearLayout items = menu.findViewById(R.id.main_menu);
		// These are the tags the first menu page should show, checked in order against the seven
		// children.
		String[] tags = Const.getDefaultMenuTag(true);
		assertEquals(7, items.getChildCount());
		for (int i = 0; i < tags.length; i++) {
			assertEquals(tags[i], items.getChildAt(i).getTag());
		}
		// the background comes from the web and is then kept in the image cache
		waitUntil(() -> !new ImageGetDao(new ImageDBHelper(context(), null, 1).getReadableDatabase()).findAll().isEmpty());

		// The seventh child switches pages: child 1 is hidden and the children from index 2 on
		// take the NEXT_MENU_TAG tags in order.
		touch(items.getChildAt(6));
		assertEquals(View.GONE, items.getChildAt(1).getVisibility());
		for (int i = 0; i < Const.NEXT_MENU_TAG.length; i++) {
			assertEquals(Const.NEXT_MENU_TAG[i], items.getChildAt(i + 2).getTag());
		}
		// The first item of the second page starts RssMainActivity and passes its own tag as the
		// "title" extra.
		touch(items.getChildAt(2));
		Intent news = shadowOf(menu).getNextStartedActivity();
		assertEquals(RssMainActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(Const.NEXT_MENU_TAG[0], news.getStringExtra("title"));

		// Touching the switch again restores the first page: child 0 is visible again with its
		// first tag.
		touch(items.getChildAt(6));
		assertEquals(View.VISIBLE, items.getChildAt(0).getVisibility());
		assertEquals(tags[0], items.getChildAt(0).getTag());
		// Child 5 on the first page opens the search screen.
		touch(items.getChildAt(5));
		next(menu, KensakuList.class);
	}

	@Test
	public void menuWithoutTraineesHasSixImagesAndSwitchesToFive() {
		// Built directly, with no sync before it, the menu has six children; the graduates' item
		// sits at index 3 and the page switch at index 5.
		Listmain menu = Robolectric.buildActivity(Listmain.class).setup().get();
		LinearLayout items = menu.findViewById(R.id.main_menu);
		assertEquals(6, items.getChildCount());
		assertEquals(context().getString(R.string.sotsugyosei), items.getChildAt(3).getTag());

		// Here the switch is child 5; after it child 0 is hidden and child 5 itself shows
		// NEXT_MENU_TAG[4].
		touch(items.getChildAt(5));
		assertEquals(View.GONE, items.getChildAt(0).getVisibility());
		assertEquals(Const.NEXT_MENU_TAG[4], items.getChildAt(5).getTag());
	}

	@Test
	public void ratingPromptEveryFifthLaunch() {
		Context prefs = context();
		// Starting from 4, the first launch shows no dialog and the second one does; the count
		// read at the end is 6, so each launch adds one.
		prefs.getSharedPreferences("kidoKaisu", Context.MODE_PRIVATE).edit().putInt("kidoKaisu", 4).commit();
		Robolectric.buildActivity(Listmain.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Robolectric.buildActivity(Listmain.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive button records "hyoka_dialog2" as true.
		assertTrue(prefs.getSharedPreferences("hyoka_dialog2", Context.MODE_PRIVATE).getBoolean("hyoka_dialog2", false));
		assertEquals(6, prefs.getSharedPreferences("kidoKaisu", Context.MODE_PRIVATE).getInt("kidoKaisu", 0));
	}

	@Test
	public void exitConfirmationClearsImageCachesWhenSet() {
		ImageGetDao images = new ImageGetDao(new ImageDBHelper(context(), null, 1).getWritableDatabase());
		ImageDaoDto dto = new ImageDaoDto();
		dto.setName("live2");
		dto.setImage(new byte[] { 1 });
		images.insert(dto);
		// With "imageCacheCheckbox" set, confirming exit also clears the image cache.
		context().getSharedPreferences("imageCacheCheckbox", Context.MODE_PRIVATE).edit().putBoolean("imageCacheCheckbox", true).commit();
		Listmain menu = Robolectric.buildActivity(Listmain.class).setup().get();

		// Back only opens the confirmation; the activity is not finishing until the positive
		// button is pressed.
		menu.onBackPressed();
		assertFalse(menu.isFinishing());
		press(DialogInterface.BUTTON_POSITIVE);

		assertTrue(menu.isFinishing());
		// The seeded image row is gone only after the confirmation.
		assertTrue(images.findAll().isEmpty());
	}

	@Test
	public void noNetworkShowsMessageAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the menu show the no_network toast and finish during setup.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity menu = Robolectric.buildActivity(Listmain.class).setup().get();
		assertEquals(context().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}
}

/*
 * Tests of MemberDetailActionBar, which is started with a member's romanized name and a team label
 * and shows one tab icon per SNS above a single WebView. Each tab loads into that same WebView a
 * URL built from a Const.ALL_URL head plus an id taken from the synced member data, so most tests
 * call launch() first. The Google tab's behaviour follows the "gRadio" preference: it opens in the
 * WebView, opens without a WebViewClient, or opens only after a confirmation dialog.
 */
package raldalor.skedaizukan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldalor.skedaizukan.AppTestSupport.context;
import static raldalor.skedaizukan.AppTestSupport.launch;
import static raldalor.skedaizukan.AppTestSupport.press;
import static raldalor.skedaizukan.AppTestSupport.start;
import static raldalor.skedaizukan.AppTestSupport.touch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import raldalor.resourse.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A member's page with a tab per SNS. */
@RunWith(RobolectricTestRunner.class)
public class MemberDetailTest {

	/**
	 * The team is always "チームS" here and becomes the action bar title.
	 */
	private static MemberDetailActionBar open(String member) {
		return start(MemberDetailActionBar.class, new Intent().putExtra("member", member).putExtra("team", "チームS"));
	}

	/**
	 * All tabs share one WebView, so the last loaded URL right after a touch is the URL of the tab
	 * just chosen.
	 */
	private static String tab(MemberDetailActionBar page, int icon) {
		touch(page.findViewById(icon));
		return shadowOf((WebView) page.findViewById(R.id.webView_photo)).getLastLoadedUrl();
	}

	@Test
	public void memberPageHasATabPerSns() throws Exception {
		launch();
		MemberDetailActionBar page = open("aozora_hanako");
		assertEquals("チームS", page.getSupportActionBar().getTitle());
		// Before any tab is touched, the page opens on the profile URL.
		assertEquals(Const.ALL_URL.PROFILE_URL_HEAD.getStr() + "aozora_hanako.html",
				shadowOf((WebView) page.findViewById(R.id.webView_photo)).getLastLoadedUrl());

		assertEquals(Const.ALL_URL.PHOTO_IMAGE_URL_HEAD.getStr() + "aozora_hanako.html", tab(page, R.id.photo_icon));
		// The blog URL ends in the member's blog id, not in the romanized member name.
		assertEquals(Const.ALL_URL.BLOG_URL_HEAD.getStr() + "hanako", tab(page, R.id.blog_icon));
		// The Google id sits between a fixed head and a fixed tail.
		assertEquals(Const.ALL_URL.GOOGLE_URL_HEAD.getStr() + "100000000000000000001" + Const.ALL_URL.GOOGLE_URL_BACK.getStr(),
				tab(page, R.id.google_icon));
		assertEquals(Const.ALL_URL.TWITTER_URL_HEAD.getStr() + "hanako_tw", tab(page, R.id.twitter_icon));
		assertEquals(Const.ALL_URL.NANAGOGO_URL_HEAD.getStr() + "hanako755", tab(page, R.id.nanagogo_icon));
		assertEquals(Const.ALL_URL.INSTAGRAM_URL_HEAD.getStr() + "hanako_ig", tab(page, R.id.instagram_icon));
		assertEquals(Const.ALL_URL.PROFILE_URL_HEAD.getStr() + "aozora_hanako.html", tab(page, R.id.profile_icon));
	}

	@Test
	public void tabsShowOnlyTheSnsAMemberHas() throws Exception {
		launch();
		MemberDetailActionBar page = open("yamada_tsuki");
		// The photo tab is always shown; every other icon is hidden when the member has no id for
		// that SNS.
		assertEquals(View.VISIBLE, page.findViewById(R.id.photo_icon).getVisibility());
		for (int icon : new int[] { R.id.blog_icon, R.id.google_icon, R.id.twitter_icon, R.id.nanagogo_icon, R.id.instagram_icon }) {
			assertEquals(View.GONE, page.findViewById(icon).getVisibility());
		}
	}

	@Test
	public void amebloBlogOpensTheStoredBlogAddress() throws Exception {
		launch();
		// For this member the blog tab loads a full stored address instead of BLOG_URL_HEAD plus
		// an id.
		assertEquals("http://data-host.example/blog/momo.html", tab(open("morikawa_momo"), R.id.blog_icon));
	}

	@Test
	public void googleTabFollowsTheOpenInSetting() throws Exception {
		launch();
		MemberDetailActionBar page = open("aozora_hanako");
		touch(page.findViewById(R.id.google_icon));
		// With no "gRadio" value, Google opens inside the WebView with a client attached.
		assertNotNull(shadowOf((WebView) page.findViewById(R.id.webView_photo)).getWebViewClient());

		// "hyojun_browser" makes the Google tab leave the WebView with no client.
		context().getSharedPreferences("gRadio", Context.MODE_PRIVATE).edit().putString("gRadio", "hyojun_browser").commit();
		// Switching to another tab first makes the next Google touch a fresh tab change.
		touch(page.findViewById(R.id.profile_icon));
		touch(page.findViewById(R.id.google_icon));
		assertNull(shadowOf((WebView) page.findViewById(R.id.webView_photo)).getWebViewClient());

		context().getSharedPreferences("gRadio", Context.MODE_PRIVATE).edit().putString("gRadio", "conf_always").commit();
		touch(page.findViewById(R.id.profile_icon));
		touch(page.findViewById(R.id.google_icon));
		WebView web = page.findViewById(R.id.webView_photo);
		// With "conf_always" nothing is loaded until the dialog is answered.
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The negative button opens Google inside the WebView.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(shadowOf(web).getWebViewClient());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Const.ALL_URL.GOOGLE_URL_HEAD.getStr()));
	}

	@Test
	public void backKeyGoesBackInThePage() throws Exception {
		launch();
		MemberDetailActionBar page = open("aozora_hanako");
		WebView web = page.findViewById(R.id.webView_photo);
		shadowOf(web).setCanGoBack(true);
		// When the WebView has history, the back key is consumed and calls goBack once instead of
		// leaving the page.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}
}

/*
 * Tests of the team pages and the graduates' year pages, each of which loads a fixed URL into a
 * WebView whose client catches member links. A caught link starts MemberDetailActionBar with the
 * member's name and the page's team label instead of being loaded in the page. firstMemberLink
 * fetches the same page over HTTP to get a real link to pass to shouldOverrideUrlLoading. Without
 * a network, a caught link only shows a toast.
 */
package raldalor.skedaizukan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldalor.skedaizukan.AppTestSupport.context;
import static raldalor.skedaizukan.AppTestSupport.launch;
import static raldalor.skedaizukan.AppTestSupport.next;
import static raldalor.skedaizukan.AppTestSupport.start;
import static raldalor.skedaizukan.AppTestSupport.touch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.webkit.WebView;

import raldalor.resourse.Const;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A team's page and the graduates' pages, whose member links open the member page. */
@RunWith(RobolectricTestRunner.class)
public class TeamPageTest {

	/** The first member link of the page that the server answers at that address. */
	private static String firstMemberLink(String url) throws Exception {
		// Reads the whole reply as UTF-8 so that Japanese text in the page stays intact.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Takes the value of the first href in the page.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		link.find();
		return link.group(1);
	}

	@Test
	public void teamPageLinkOpensMemberPage() throws Exception {
		Listmain menu = launch();
		// Child 0 of the main menu opens the page for team S.
		touch(((ViewGroup) menu.findViewById(R.id.main_menu)).getChildAt(0));
		TeamPage page = next(menu, TeamPage.class);
		WebView web = page.findViewById(R.id.webView_photo);
		String url = Const.ALL_URL.TEAM_S_PAGE_URL.getStr();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// the link opens the member page and is not loaded in the page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, firstMemberLink(url)));

		Intent member = shadowOf(page).getNextStartedActivity();
		assertEquals(MemberDetailActionBar.class.getName(), member.getComponent().getClassName());
		// The member name comes from the link and the team from the page that holds it.
		assertEquals("aozora_hanako", member.getStringExtra("member"));
		assertEquals("チームS", member.getStringExtra("team"));
	}

	@Test
	public void memberLinkWithoutNetworkOnlyShowsToast() {
		// Started directly with a team extra, so no sync is needed just to load the page.
		TeamPage page = start(TeamPage.class, new Intent().putExtra("team", "チームE"));
		WebView web = page.findViewById(R.id.webView_photo);
		assertEquals(Const.ALL_URL.TEAM_E_PAGE_URL.getStr(), shadowOf(web).getLastLoadedUrl());
		// The network is removed only after the page has loaded, so only the link click sees no
		// connection.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// Member links use the app's own scheme with the member in a "name" query parameter.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, context().getString(R.string.app_schema) + "?name=ishii_sora");

		assertEquals(context().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// No member page is started without a network.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void graduatesHaveATabPerYearNewestFirst() throws Exception {
		Listmain menu = launch();
		// Child 4 of the main menu opens the graduates' tabs.
		touch(((ViewGroup) menu.findViewById(R.id.main_menu)).getChildAt(4));
		TeamPageTabMain tabs = next(menu, TeamPageTabMain.class);
		ActionBar bar = tabs.getSupportActionBar();
		// One tab per graduation year, newest year first.
		assertEquals(2, bar.getTabCount());
		assertEquals("2016", bar.getTabAt(0).getText());
		assertEquals("2015", bar.getTabAt(1).getText());

		bar.selectTab(bar.getTabAt(1));
		// Idling lets the selected tab attach its fragment, tagged "卒業生:" plus the year.
		shadowOf(Looper.getMainLooper()).idle();
		TeamPageFragment year = (TeamPageFragment) tabs.getSupportFragmentManager().findFragmentByTag("卒業生:2015");
		WebView web = year.getView().findViewById(R.id.webView_photo);
		// A year page's URL is the head plus the year plus ".html".
		String url = Const.ALL_URL.SOTSUGYOSEI_PAGE_URL_HEAD.getStr() + "2015.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// the link opens the member page and is not loaded in the page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, firstMemberLink(url)));

		Intent member = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MemberDetailActionBar.class.getName(), member.getComponent().getClassName());
		assertEquals("hayashi_hikari", member.getStringExtra("member"));
		// The fragment tag, "卒業生:2015", is also the team label passed to the member page.
		assertEquals("卒業生:2015", member.getStringExtra("team"));
	}
}

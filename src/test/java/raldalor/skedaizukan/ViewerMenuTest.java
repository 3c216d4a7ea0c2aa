package raldalor.skedaizukan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldalor.skedaizukan.AppTestSupport.context;
import static raldalor.skedaizukan.AppTestSupport.press;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import raldalor.util.CreateMenu;
import raldalor.util.SetteiList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The article viewer and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class ViewerMenuTest {

	private static ActivityController<RssShosai> viewer(String url, String kubun) {
		Intent intent = new Intent(context(), RssShosai.class).putExtra("url", url).putExtra("kubun", kubun);
		return Robolectric.buildActivity(RssShosai.class, intent).setup();
	}

	private static WebView web(Activity viewer) {
		return viewer.findViewById(R.id.webView_googleplus);
	}

	@Test
	public void viewerLoadsTheArticleWithJavaScriptByKubun() {
		WebView article = web(viewer("http://data-host.example/news/1.html", "1").get());
		assertEquals("http://data-host.example/news/1.html", shadowOf(article).getLastLoadedUrl());
		assertFalse(article.getSettings().getJavaScriptEnabled());
		assertTrue(web(viewer("http://data-host.example/news/2.html", "0").get()).getSettings().getJavaScriptEnabled());
	}

	@Test
	public void viewerAsksWhereToOpenGooglePlusWhenSet() {
		context().getSharedPreferences("gRadio", Context.MODE_PRIVATE).edit().putString("gRadio", "conf_always").commit();
		RssShosai viewer = viewer("https://plus.google.com/100000000000000000001/posts/p1", "0").get();
		assertNull(web(viewer));
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(web(viewer)).getWebViewClient());
		assertEquals("https://plus.google.com/100000000000000000001/posts/p1", shadowOf(web(viewer)).getLastLoadedUrl());
	}

	@Test
	public void viewerBackKeyAndCacheClearingOnPause() {
		context().getSharedPreferences("cacheCheckbox", Context.MODE_PRIVATE).edit().putBoolean("cacheCheckbox", true).commit();
		ActivityController<RssShosai> controller = viewer("http://data-host.example/news/3.html", "0");
		WebView article = web(controller.get());
		shadowOf(article).setCanGoBack(true);
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(article).getGoBackInvocations());

		controller.pause();
		assertTrue(shadowOf(article).wasClearCacheCalled());
	}

	@Test
	public void optionsMenuOpensPagesAndFinishClosesTheChain() {
		Listmain menu = Robolectric.buildActivity(Listmain.class).setup().get();
		shadowOf(menu).clickMenuItem(CreateMenu.MenuSettei);
		assertEquals(SetteiList.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		shadowOf(menu).clickMenuItem(CreateMenu.MenuSchedule);
		Intent schedule = shadowOf(menu).getNextStartedActivity();
		assertEquals(RssShosai.class.getName(), schedule.getComponent().getClassName());
		assertEquals(context().getString(R.string.schedule_url), schedule.getStringExtra("url"));
		shadowOf(menu).clickMenuItem(CreateMenu.MenuKoshikiSite);
		assertEquals(context().getString(R.string.koshiki_site_url), shadowOf(menu).getNextStartedActivity().getDataString());
		shadowOf(menu).clickMenuItem(CreateMenu.MenuGooglePlay);
		assertEquals("market://details?id=raldalor.skedaizukan", shadowOf(menu).getNextStartedActivity().getDataString());

		AppTestSupport.touch(((ViewGroup) menu.findViewById(R.id.main_menu)).getChildAt(4));
		Intent opened = shadowOf(menu).peekNextStartedActivity();
		KensakuList search = AppTestSupport.next(menu, KensakuList.class);
		shadowOf(search).clickMenuItem(CreateMenu.MenuFinish);
		assertFalse(search.isFinishing());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

		shadowOf(menu).receiveResult(opened, Activity.RESULT_OK, new Intent());
		assertTrue(menu.isFinishing());
	}
}

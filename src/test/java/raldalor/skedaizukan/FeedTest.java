/*
 * Drives the feed screens through Robolectric. Most tests launch the app first so the member sync
 * fills the database, then open RssMainActivity for one feed and switch its action-bar tabs. They
 * check rows, stars, saved favourites and the activities that item clicks start. The helpers feed,
 * tab and list wrap a user's steps, and list waits because feeds arrive from background tasks.
 * Favourites are read back through the DAOs the app writes to, so each test checks stored state as
 * well as views.
 */
package raldalor.skedaizukan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raldalor.skedaizukan.AppTestSupport.context;
import static raldalor.skedaizukan.AppTestSupport.launch;
import static raldalor.skedaizukan.AppTestSupport.next;
import static raldalor.skedaizukan.AppTestSupport.start;
import static raldalor.skedaizukan.AppTestSupport.touch;
import static raldalor.skedaizukan.AppTestSupport.waitUntil;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import raldalor.util.BlogOshimenDBHelper;
import raldalor.util.SetteiList;
import raldalor.util.BlogOshimenGetDao;
import raldalor.util.GoogleOshimenDBHelper;
import raldalor.util.GoogleOshimenGetDao;
import raldalor.util.ImageDBHelper;
import raldalor.util.ImageDaoDto;
import raldalor.util.ImageGetDao;
import raldalor.util.RssNewsDBHelper;
import raldalor.util.RssNewsDao;
import raldalor.util.TwitterOshimenDBHelper;
import raldalor.util.TwitterOshimenGetDao;
import raldalor.util.Utility;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The news, blog, Google+ and Twitter feeds with their favourites tabs and ads. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private static RssMainActivity feed(int title) {
		// The title extra carries the feed's name from the string resources, the same value
		// recreatedFeedKeepsOneFragmentPerTab passes for the news feed.
		return start(RssMainActivity.class, new Intent().putExtra("title", context().getString(title)));
	}

	private static View tab(RssMainActivity feed, int index, String tag) {
		ActionBar bar = feed.getSupportActionBar();
		// Selecting a tab only queues its fragment transaction, so the looper is idled before the
		// fragment is looked up by tag. An unknown tag gives null and fails with
		// NullPointerException.
		bar.selectTab(bar.getTabAt(index));
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = feed.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment.getView();
	}

	/** The tab's list once its feed has arrived. */
	private static ListView list(View tab, int count) {
		ListView list = tab.findViewById(R.id.listView1);
		// Uses at least rather than exactly, so later pages, ad rows or a loading row do not stop
		// the wait.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
		return list;
	}

	private static RssData item(ListView list, int position) {
		return (RssData) list.getAdapter().getItem(position);
	}

	private static void star(ListView list, int position) {
		// Builds a fresh row for the position and sends ACTION_DOWN to its star, so the star's
		// touch handling runs without a full tap.
		touch(list.getAdapter().getView(position, null, list).findViewById(R.id.star));
	}

	private static void assertNoFavourite(View tab, int message) {
		// An empty favourites tab hides its list and shows the given message instead.
		assertEquals(View.GONE, tab.findViewById(R.id.listView1).getVisibility());
		assertEquals(context().getString(message), ((TextView) tab.findViewById(R.id.noFavorite)).getText().toString());
	}

	@Test
	public void newsStarAddsAFavouriteShownInTheFavouritesTab() throws Exception {
		Listmain menu = launch();
		ViewGroup items = menu.findViewById(R.id.main_menu);
		// Two menu items are touched in turn; next then checks that the activity started last is
		// the feed.
		touch(items.getChildAt(6));
		touch(items.getChildAt(2));
		RssMainActivity feed = next(menu, RssMainActivity.class);
		assertNoFavourite(tab(feed, 1, "rssFavoriteNewsList"), R.string.no_favorite);

		ListView news = list(tab(feed, 0, "rssNewsList"), 8);
		RssData first = item(news, 0);
		assertEquals("公式サイト", first.siteTitle);
		assertEquals("春の公演のお知らせ", first.title);
		assertEquals(43, item(news, 2).title.length());
		// Row 0 is starred once and row 1 twice, so row 1 is toggled back off and exactly one
		// favourite is saved.
		star(news, 0);
		star(news, 1);
		star(news, 1);
		assertEquals(1, new RssNewsDao(new RssNewsDBHelper(context(), null, 1).getReadableDatabase()).findAll().size());
		// Opening a news row starts the in-app browser with the row's link as the url extra.
		shadowOf(news).performItemClick(0);
		Intent article = shadowOf(feed).getNextStartedActivity();
		assertEquals(RssShosai.class.getName(), article.getComponent().getClassName());
		assertEquals(first.link, article.getStringExtra("url"));

		ListView favourites = list(tab(feed, 1, "rssFavoriteNewsList"), 1);
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals(first.title, item(favourites, 0).title);
		shadowOf(favourites).performItemClick(0);
		// An article opened from the favourites tab carries kubun "1".
		assertEquals("1", shadowOf(feed).getNextStartedActivity().getStringExtra("kubun"));
	}

	@Test
	public void blogFavouritesShowOnlyTheStarredMembersPosts() throws Exception {
		launch();
		RssMainActivity feed = feed(R.string.blog_list);
		// The blog screen opens on its favourites tab. With no member starred it shows the
		// no-favourites message and an alert dialog.
		assertNoFavourite(feed.getSupportFragmentManager().findFragmentByTag("rssBlogOshimenList").getView(), R.string.no_oshimen);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		ListView timeline = list(tab(feed, 1, "rssBlogList"), 8);
		// Position 2 holds this member's post in the served timeline.
		int hoshi = 2;
		assertEquals("星のブログ 更新しました", item(timeline, hoshi).title);
		View row = timeline.getAdapter().getView(hoshi, null, timeline);
		assertEquals("小野星", ((TextView) row.findViewById(R.id.site_title)).getText().toString());
		touch(row.findViewById(R.id.star));
		// The saved favourite joins the blog title, a second title and the member's name with
		// commas.
		assertEquals("星のブログ,ほしログ,小野星",
				new BlogOshimenGetDao(new BlogOshimenDBHelper(context(), null, 1).getReadableDatabase()).findAll().get(0).getName());
		// the member's icon is fetched once and kept in the image cache
		waitUntil(() -> new ImageGetDao(new ImageDBHelper(context(), null, 1).getReadableDatabase()).findByName("ono_hoshi_icon") != null);

		// The favourites tab then lists only this member's posts, two of them.
		ListView favourites = list(tab(feed, 0, "rssBlogOshimenList"), 2);
		assertEquals(2, favourites.getAdapter().getCount());
		assertEquals("ほしログ その2", item(favourites, 1).title);
	}

	@Test
	public void googleTimelineIsNewestFirstAndFavouritesMatchTheGoogleId() throws Exception {
		launch();
		RssMainActivity feed = feed(R.string.google_plus_list);
		assertNoFavourite(feed.getSupportFragmentManager().findFragmentByTag("rssGoogleOshimenList").getView(), R.string.no_oshimen);

		ListView timeline = list(tab(feed, 1, "rssGoogleList"), 6);
		for (int i = 1; i < 6; i++) {
			// Strictly descending, so no two entries in the first six share a date string.
			assertTrue(item(timeline, i - 1).date.compareTo(item(timeline, i).date) > 0);
		}
		// The member is in one of the first two rows, and the other row belongs to a different
		// member.
		int suzu = item(timeline, 0).nameTitle.equals("川村鈴") ? 0 : 1;
		assertEquals("川村鈴", item(timeline, suzu).nameTitle);
		star(timeline, suzu);
		assertNotNull(new GoogleOshimenGetDao(new GoogleOshimenDBHelper(context(), null, 1).getReadableDatabase()).findByName("川村鈴"));

		// a row reused for a member whose icon is cached keeps that icon when the download begun for the row ends
		ImageGetDao icons = new ImageGetDao(new ImageDBHelper(context(), null, 1).getWritableDatabase());
		ImageDaoDto suzuIcon = new ImageDaoDto();
		suzuIcon.setName("googleIcon川村鈴");
		suzuIcon.setImage(new URL(item(timeline, suzu).imageUrl).openStream().readAllBytes());
		icons.insert(suzuIcon);
		icons.delete("googleIcon青空花子");
		View row = timeline.getAdapter().getView(1 - suzu, null, timeline);
		ImageView icon = row.findViewById(R.id.icon_image);
		// Reuses that row for the member; the download begun for the previous position must not
		// replace the cached icon when it ends.
		timeline.getAdapter().getView(suzu, row, timeline);
		Drawable cached = icon.getDrawable();
		// Tasks started with execute run one after another, so waiting for a newly queued task
		// also waits for the download.
		AppTestSupport.afterQueuedTasks();
		assertSame(cached, icon.getDrawable());

		ListView favourites = list(tab(feed, 0, "rssGoogleOshimenList"), 3);
		assertEquals(3, favourites.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// All three favourites belong to the starred member.
			assertEquals("川村鈴", item(favourites, i).nameTitle);
		}
	}

	@Test
	public void twitterTimelinePagesOnScrollAndFavouritesSendTheirIds() throws Exception {
		launch();
		RssMainActivity feed = feed(R.string.twitter_list);
		assertNoFavourite(feed.getSupportFragmentManager().findFragmentByTag("rssTwitterOshimenList").getView(), R.string.no_oshimen);

		ListView timeline = list(tab(feed, 1, "rssTwitterList"), 10);
		ListAdapter rows = timeline.getAdapter();
		// Ten tweets plus one loading row at the end.
		assertEquals(11, rows.getCount());
		// the loading row at the end opens nothing
		assertFalse(rows.isEnabled(10));
		AbsListView.OnScrollListener scroll = shadowOf(timeline).getOnScrollListener();
		// a further page that fails is asked for again at the next scroll, here flung past its row
		try (AutoCloseable server = AppTestSupport.answerAll(500, "busy")) {
			// The arguments put the last visible row five rows from the end, the point at which
			// the timeline asks for its next page. Here every request gets HTTP 500.
			scroll.onScroll(timeline, 11 - 5 - 6, 6, 11);
			waitUntil(() -> context().getString(R.string.search_err_msg).equals(ShadowToast.getTextOfLatestToast()));
		}
		// First visible moves one row past that point, and the page is still asked for again.
		scroll.onScroll(timeline, 11 - 5 - 6 + 1, 6, 11);
		// The second page adds ten rows: 11 plus 10 gives 21, with the loading row still last.
		waitUntil(() -> rows.getCount() == 21);
		// Row 10 is the first tweet of the second page, so order holds across the page boundary.
		assertTrue(item(timeline, 9).date.compareTo(item(timeline, 10).date) > 0);
		String secondPage = item(timeline, 10).link;
		// the third page holds the last 5 tweets and the next one comes back empty; a list resting
		// at its end then asks for no further page
		scroll.onScroll(timeline, 21 - 5 - 6, 6, 21);
		// The third page adds five rows: 21 plus 5 gives 26.
		waitUntil(() -> rows.getCount() == 26);
		try (AutoCloseable server = AppTestSupport.answerAll(200, "{\"Timeline\":[]}")) {
			int asked = AppTestSupport.answered.get();
			scroll.onScroll(timeline, 26 - 5 - 6, 6, 26);
			// Exactly one request is answered with an empty timeline.
			waitUntil(() -> AppTestSupport.answered.get() == asked + 1);
			AtomicInteger rests = new AtomicInteger();
			// Twenty further scrolls at the same place send nothing more, since the count stays at
			// one above.
			waitUntil(() -> {
				scroll.onScroll(timeline, 26 - 5 - 6, 6, 26);
				return rests.incrementAndGet() >= 20;
			});
			assertEquals(asked + 1, AppTestSupport.answered.get());
		}
		// an adapter made for an activity draws its rows too
		rssTwitterAdapter byActivity = new rssTwitterAdapter(feed);
		byActivity.add(item(timeline, 0));
		assertNotNull(byActivity.getView(0, null, timeline).findViewById(R.id.star));

		shadowOf(timeline).performItemClick(0);
		// A tweet opens an ACTION_VIEW intent rather than the in-app browser.
		assertEquals(Intent.ACTION_VIEW, shadowOf(feed).getNextStartedActivity().getAction());
		String sns = item(timeline, 0).snsId;
		star(timeline, 0);
		// Finds the member whose Twitter id matches the starred tweet's snsId; the favourite is
		// saved under that member's English name.
		String member = Utility.initMSDB(context()).getMDBySnsKind("Twitter").stream()
				.filter(dto -> dto.getTwitter_id().equals(sns)).findFirst().get().getEiji_name();
		assertNotNull(new TwitterOshimenGetDao(new TwitterOshimenDBHelper(context(), null, 1).getReadableDatabase()).findByName(member));

		ListView favourites = list(tab(feed, 0, "rssTwitterOshimenList"), 1);
		assertTrue(favourites.getAdapter().getCount() > 1);
		// Every row but the last loading row is a tweet of the starred member.
		for (int i = 0; i < favourites.getAdapter().getCount() - 1; i++) {
			assertEquals(sns, item(favourites, i).snsId);
		}
		// At most one page of ten tweets plus the loading row.
		assertFalse(favourites.getAdapter().getCount() > 11);
		// back on the timeline tab, the list and its paging start afresh
		ListView again = list(tab(feed, 1, "rssTwitterList"), 10);
		// The second page requested again has the same first link as before, so paging restarted
		// and did not continue from the third page.
		shadowOf(again).getOnScrollListener().onScroll(again, 11 - 5 - 6, 6, 11);
		waitUntil(() -> again.getAdapter().getCount() == 21);
		assertEquals(secondPage, item(again, 10).link);
	}

	@Test
	public void recreatedFeedKeepsOneFragmentPerTab() {
		ActivityController<RssMainActivity> controller = Robolectric.buildActivity(RssMainActivity.class,
				new Intent().putExtra("title", context().getString(R.string.news_list))).setup();
		// Selects the favourites tab before recreating the activity.
		tab(controller.get(), 1, "rssFavoriteNewsList");
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// the restored fragments are used again: only the selected tab's one is shown
		List<Fragment> shown = controller.get().getSupportFragmentManager().getFragments();
		// After recreation the first tab is selected again, and exactly one fragment counts as
		// shown. Restored fragments are therefore neither duplicated nor left attached.
		assertEquals(1, shown.size());
		assertEquals("rssNewsList", shown.get(0).getTag());
	}

	/** Banners and native ad rows, through the ad stand-ins. */
	@Test
	public void adsShowInBannersAndFeedRows() throws Exception {
		launch();
		SetteiList settings = Robolectric.buildActivity(SetteiList.class).setup().get();
		// The settings screen carries a banner view.
		assertTrue(settings.findViewById(R.id.adView) instanceof AdView);

		ListView news = list(feed(R.string.news_list).getSupportFragmentManager().findFragmentByTag("rssNewsList").getView(), 8);
		// Row 7 of the news list is an ad row whose date text has the form yyyy.MM.dd HH:mm with a
		// trailing space.
		View nend = news.getAdapter().getView(7, null, news);
		assertTrue(((TextView) nend.findViewById(R.id.ad_date)).getText().toString().matches("\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2} "));

		RssMainActivity twitter = feed(R.string.twitter_list);
		ListView timeline = list(tab(twitter, 1, "rssTwitterList"), 10);
		// In the Twitter timeline row 5 is a native ad view, while row 4 stays a tweet row with a
		// star.
		assertTrue(timeline.getAdapter().getView(5, null, timeline) instanceof UnifiedNativeAdView);
		assertNotNull(timeline.getAdapter().getView(4, null, timeline).findViewById(R.id.star));
	}
}

/*
 * Tests of the rules the screens rely on, run directly against the utility classes and databases
 * without starting an activity. They cover what counts as empty, how blog titles are cleaned, how
 * the server's member JSON and timeline JSON are parsed, how each database helper upgrades,
 * whether DAOs read back what they store, and when monthly image deletion must not run. Each test
 * opens its own helpers on the Robolectric application context.
 */
package raldalor.skedaizukan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static raldalor.skedaizukan.AppTestSupport.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import raldalor.util.BlogOshimenDBHelper;
import raldalor.util.GoogleOshimenDBHelper;
import raldalor.util.ImageDBHelper;
import raldalor.util.ImageDaoDto;
import raldalor.util.ImageGetDao;
import raldalor.util.MemberJudgeDBHelper;
import raldalor.util.MemberJudgeDao;
import raldalor.util.MemberJudgeDto;
import raldalor.util.ParseUtility;
import raldalor.util.RssGoogleDataDBHelper;
import raldalor.util.RssNewsDBHelper;
import raldalor.util.SearchMemberDBHelper;
import raldalor.util.ServerDBHelper;
import raldalor.util.ServerData;
import raldalor.util.TeamImageDBHelper;
import raldalor.util.TeamImageDaoDto;
import raldalor.util.TeamImageGetDao;
import raldalor.util.TwitterOshimenDBHelper;
import raldalor.util.Utility;

import java.lang.reflect.Constructor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: empty values, blog title cleaning, the server's JSON, the databases, monthly deletion. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void emptyStringsAndCollectionsCountAsNull() {
		// Only null, an empty string and an empty collection count as null; a blank string and any
		// other object do not.
		assertTrue(Utility.isNull(null));
		assertTrue(Utility.isNull(""));
		assertTrue(Utility.isNull(new ArrayList<String>()));
		assertFalse(Utility.isNull(" "));
		assertFalse(Utility.isNull(List.of("a")));
		assertFalse(Utility.isNull(new Object()));
	}

	@Test
	public void modifyRemovesEachFragmentOfTheBlogTitleList() {
		// Brackets, the middle dot, spaces and the asterisk are removed, and the rest of the text
		// keeps its order.
		assertEquals("はなこ日記今日のこと", Utility.modify("(はなこ日記)・今日の こと*"));
		// Whole fragments go too: "￣工￣" and "∀" are removed, leaving "星のブログ".
		assertEquals("星のブログ", Utility.modify("￣工￣星の∀ブログ"));
	}

	@Test
	public void serverMemberDataIsParsedWithNullSnsIds() throws JSONException {
		// "md" holds the member rows and "ms" the SNS rows; an empty blog URL is accepted.
		ServerData data = Utility.parseServerDbDataJson("{\"md\":[{\"member_id\":3,\"kanji_name\":\"川村鈴\",\"hiragana_name\":\"かわむらすず\","
				+ "\"eiji_name\":\"kawamura_suzu\",\"team\":\"チームKII\",\"blog_url\":\"\",\"blog_title\":\"\"}],"
				+ "\"ms\":[{\"kanji_name\":\"川村鈴\",\"kind\":\"755\",\"sns_id\":null}]}");
		assertEquals(3, data.getMd().get(0).getMember_id());
		assertEquals("kawamura_suzu", data.getMd().get(0).getEiji_name());
		assertEquals("755", data.getMs().get(0).getKind());
		// A JSON null sns_id comes back as Java null, not as the text "null".
		assertNull(data.getMs().get(0).getSns_id());
	}

	@Test
	public void timelineJsonSkipsLeadingTextAndMapsFields() throws JSONException {
		// A byte order mark and text before the first brace are skipped before parsing.
		List<RssData> rows = ParseUtility.parseServerDbDataJson("\ufeff ok {\"Timeline\":[{\"title\":\"t\",\"sns_id\":\"s\","
				+ "\"name_title\":\"n\",\"image\":\"i\",\"url\":\"u\",\"news_date\":\"2026.12.01 10:00\"}]}", "twitter");
		assertEquals(1, rows.size());
		// The JSON "title" becomes the description, and news_date is kept as the same text.
		assertEquals("t", rows.get(0).description);
		assertEquals("s", rows.get(0).snsId);
		assertEquals("u", rows.get(0).link);
		assertEquals("2026.12.01 10:00", rows.get(0).date);
	}

	@Test
	public void upgradedDatabasesHaveTheirTablesAgain() throws Exception {
		// Ten helper-to-table pairs, the most that a single Map.of call accepts.
		Map<Class<? extends SQLiteOpenHelper>, String> tables = Map.of(
				GoogleOshimenDBHelper.class, "googleoshimen", MemberJudgeDBHelper.class, "memberjudge",
				ImageDBHelper.class, "member_image", RssNewsDBHelper.class, "rssnewsfavorite",
				SearchMemberDBHelper.class, "search_member", ServerDBHelper.class, "member_sns",
				TeamImageDBHelper.class, "team_image", TwitterOshimenDBHelper.class, "twitteroshimen",
				RssGoogleDataDBHelper.class, "rssgoogledata", BlogOshimenDBHelper.class, "blogoshimen");
		for (Map.Entry<Class<? extends SQLiteOpenHelper>, String> table : tables.entrySet()) {
			Constructor<? extends SQLiteOpenHelper> helper = table.getKey().getConstructor(Context.class, SQLiteDatabase.CursorFactory.class, int.class);
			// Version 1 creates the database; it is closed so that the next helper can reopen it
			// at version 2 and run the upgrade.
			SQLiteDatabase old = helper.newInstance(context(), null, 1).getWritableDatabase();
			// Only rssgoogledata gets a row first, which shows that its upgrade empties the table
			// instead of only creating it.
			if (table.getKey() == RssGoogleDataDBHelper.class) {
				old.execSQL("insert into rssgoogledata (name, imageurl, link, description, date) values (?, ?, ?, ?, ?)",
						new Object[] { "川村鈴", "i", "l", "d", "2026.12.01 10:00" });
			}
			old.close();
			SQLiteDatabase upgraded = helper.newInstance(context(), null, 2).getWritableDatabase();
			// After the upgrade each table exists and is empty; the table name is the failure
			// message.
			assertEquals(table.getValue(), 0, DatabaseUtils.queryNumEntries(upgraded, table.getValue()));
		}
	}

	@Test
	public void daosReadBackTheColumnsTheyStore() {
		TeamImageGetDao teamImages = new TeamImageGetDao(new TeamImageDBHelper(context(), null, 1).getWritableDatabase());
		TeamImageDaoDto teamImage = new TeamImageDaoDto();
		teamImage.setTeamMei("チームS");
		teamImage.setName("aozora_hanako");
		teamImage.setImage(new byte[] { 7 });
		teamImages.insert(teamImage);
		assertEquals("aozora_hanako", teamImages.findAll().get(0).getName());
		assertArrayEquals(new byte[] { 7 }, teamImages.findByName("aozora_hanako").getImage());

		MemberJudgeDao judge = new MemberJudgeDao(new MemberJudgeDBHelper(context(), null, 1).getWritableDatabase());
		// The three flags go in the order Google, blog, Twitter, as the checks below show.
		judge.insert(new MemberJudgeDto("川村鈴", "チームKII", true, false, true));
		MemberJudgeDto found = judge.findByName("川村鈴");
		assertEquals("チームKII", found.getTeam());
		assertTrue(found.isGoogle() && !found.isBlog() && found.isTwitter());
		assertEquals("チームKII", judge.findAll().get(0).getTeam());
	}

	@Test
	public void monthlyDeletionKeepsImagesWhenOffOrWithinTheMonth() {
		ImageGetDao images = new ImageGetDao(new ImageDBHelper(context(), null, 1).getWritableDatabase());
		ImageDaoDto dto = new ImageDaoDto();
		dto.setName("live3");
		dto.setImage(new byte[] { 1 });
		images.insert(dto);
		SharedPreferences day = context().getSharedPreferences("delete_day", Context.MODE_PRIVATE);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

		// With no deletion day stored, the first call only records today; a second call on the
		// same day deletes nothing.
		Utility.monthDeleteDB(context());
		assertEquals(today, day.getString("delete_day", null));
		Utility.monthDeleteDB(context());
		assertEquals(1, images.findAll().size());

		day.edit().putString("delete_day", "20000101").commit();
		// Even with a date long past, turning the month checkbox off keeps the images and leaves
		// the stored day unchanged.
		context().getSharedPreferences("imageMonthDelCheckbox", Context.MODE_PRIVATE).edit().putBoolean("imageMonthDelCheckbox", false).commit();
		Utility.monthDeleteDB(context());
		assertEquals(1, images.findAll().size());
		assertEquals("20000101", day.getString("delete_day", null));
	}
}

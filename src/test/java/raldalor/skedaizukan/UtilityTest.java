package raldalor.skedaizukan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static raldalor.skedaizukan.AppTestSupport.context;

import android.content.Context;
import android.content.SharedPreferences;

import raldalor.util.ImageDBHelper;
import raldalor.util.ImageDaoDto;
import raldalor.util.ImageGetDao;
import raldalor.util.ParseUtility;
import raldalor.util.ServerData;
import raldalor.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: empty values, blog title cleaning, the server's JSON, monthly deletion. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void emptyStringsAndCollectionsCountAsNull() {
		assertTrue(Utility.isNull(null));
		assertTrue(Utility.isNull(""));
		assertTrue(Utility.isNull(new ArrayList<String>()));
		assertFalse(Utility.isNull(" "));
		assertFalse(Utility.isNull(List.of("a")));
		assertFalse(Utility.isNull(new Object()));
	}

	@Test
	public void modifyRemovesEachFragmentOfTheBlogTitleList() {
		assertEquals("はなこ日記今日のこと", Utility.modify("(はなこ日記)・今日の こと*"));
		assertEquals("星のブログ", Utility.modify("￣工￣星の∀ブログ"));
	}

	@Test
	public void serverMemberDataIsParsedWithNullSnsIds() throws JSONException {
		ServerData data = Utility.parseServerDbDataJson("{\"md\":[{\"member_id\":3,\"kanji_name\":\"川村鈴\",\"hiragana_name\":\"かわむらすず\","
				+ "\"eiji_name\":\"kawamura_suzu\",\"team\":\"チームKII\",\"blog_url\":\"\",\"blog_title\":\"\"}],"
				+ "\"ms\":[{\"kanji_name\":\"川村鈴\",\"kind\":\"755\",\"sns_id\":null}]}");
		assertEquals(3, data.getMd().get(0).getMember_id());
		assertEquals("kawamura_suzu", data.getMd().get(0).getEiji_name());
		assertEquals("755", data.getMs().get(0).getKind());
		assertNull(data.getMs().get(0).getSns_id());
	}

	@Test
	public void timelineJsonSkipsLeadingTextAndMapsFields() throws JSONException {
		List<RssData> rows = ParseUtility.parseServerDbDataJson("\ufeff ok {\"Timeline\":[{\"title\":\"t\",\"sns_id\":\"s\","
				+ "\"name_title\":\"n\",\"image\":\"i\",\"url\":\"u\",\"news_date\":\"2026.12.01 10:00\"}]}", "twitter");
		assertEquals(1, rows.size());
		assertEquals("t", rows.get(0).description);
		assertEquals("s", rows.get(0).snsId);
		assertEquals("u", rows.get(0).link);
		assertEquals("2026.12.01 10:00", rows.get(0).date);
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

		Utility.monthDeleteDB(context());
		assertEquals(today, day.getString("delete_day", null));
		Utility.monthDeleteDB(context());
		assertEquals(1, images.findAll().size());

		day.edit().putString("delete_day", "20000101").commit();
		context().getSharedPreferences("imageMonthDelCheckbox", Context.MODE_PRIVATE).edit().putBoolean("imageMonthDelCheckbox", false).commit();
		Utility.monthDeleteDB(context());
		assertEquals(1, images.findAll().size());
		assertEquals("20000101", day.getString("delete_day", null));
	}
}

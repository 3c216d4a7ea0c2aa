/*
 * Tests of the KensakuList member search screen and of the DAO query behind it. The search helper
 * sets the team spinner and the name field, runs the pending main-looper work, and then sends a
 * down and an up touch to the search button. Results arrive in listView1 after a background
 * search, so the list is polled until it has an adapter. Clicking a result starts the member page
 * with that member's name and team.
 */
package raldalor.skedaizukan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static raldalor.skedaizukan.AppTestSupport.context;
import static raldalor.skedaizukan.AppTestSupport.launch;
import static raldalor.skedaizukan.AppTestSupport.next;
import static raldalor.skedaizukan.AppTestSupport.touch;
import static raldalor.skedaizukan.AppTestSupport.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import raldalor.util.MemberDataDao;
import raldalor.util.MemberDataDto;
import raldalor.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Member search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Spinner position 0 with an empty name means no condition at all, and the screen refuses to
	 * search.
	 */
	private static void search(KensakuList screen, int team, String name) {
		((Spinner) screen.findViewById(R.id.team_sentaku)).setSelection(team);
		((EditText) screen.findViewById(R.id.edittext)).setText(name);
		// Idling delivers the spinner and text changes before the button is touched.
		shadowOf(Looper.getMainLooper()).idle();
		View button = screen.findViewById(R.id.kensaku_btn);
		// The button is sent both a down and an up event, so the search runs on the full touch.
		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_UP);
	}

	@Test
	public void searchByTeamListsMembersAndOpensMemberPage() throws Exception {
		Listmain menu = launch();
		touch(((ViewGroup) menu.findViewById(R.id.main_menu)).getChildAt(5));
		KensakuList screen = next(menu, KensakuList.class);

		// Team position 1 with the synced data lists two members, and row 1 is morikawa_momo of
		// "チームS".
		search(screen, 1, "");
		ListView list = screen.findViewById(R.id.listView1);
		// The adapter is only set once the background search ends.
		waitUntil(() -> list.getAdapter() != null);

		assertEquals(2, list.getAdapter().getCount());
		// The toast is the hit count followed by kensaku_end_msg: "2" plus that text.
		assertEquals("2" + context().getString(R.string.kensaku_end_msg), ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(1);
		Intent member = shadowOf(screen).getNextStartedActivity();
		assertEquals(MemberDetailActionBar.class.getName(), member.getComponent().getClassName());
		assertEquals("morikawa_momo", member.getStringExtra("member"));
		assertEquals("チームS", member.getStringExtra("team"));
	}

	@Test
	public void searchWithoutConditionOnlyShowsToast() {
		KensakuList screen = Robolectric.buildActivity(KensakuList.class).setup().get();
		search(screen, 0, "");
		assertEquals(context().getString(R.string.joken_nashi_msg), ShadowToast.getTextOfLatestToast());
		// Without a condition only a toast is shown and the list keeps no adapter.
		assertNull(((ListView) screen.findViewById(R.id.listView1)).getAdapter());
	}

	private static List<String> names(List<MemberDataDto> found) {
		List<String> names = new ArrayList<String>();
		for (MemberDataDto dto : found) {
			names.add(dto.getKanji_name());
		}
		return names;
	}

	@Test
	public void searchConditions() throws Exception {
		launch();
		MemberDataDao dao = Utility.initMDDB(context());
		// A name matches on either the kanji name or the hiragana reading, so "森" and "もり" find
		// the same two members.
		assertEquals(List.of("森川桃", "森風"), names(dao.findByNameAndTeam("森", "")));
		assertEquals(List.of("森川桃", "森風"), names(dao.findByNameAndTeam("もり", "")));
		assertEquals(List.of("川村鈴", "山田月"), names(dao.findByNameAndTeam("", "チームKII")));
		// Graduates are searched by the team value "卒業生".
		assertEquals(List.of("林光", "森風"), names(dao.findByNameAndTeam("", "卒業生")));
		// A name and a team combine as both-must-match, leaving one of the two graduates.
		assertEquals(List.of("森風"), names(dao.findByNameAndTeam("森", "卒業生")));
		// The DAO itself returns all nine members when both conditions are empty, unlike the
		// screen.
		assertEquals(9, dao.findByNameAndTeam("", "").size());
	}
}

/*
 * Robolectric tests of the single-message screen, opened through a message list of category 3,
 * Funny, whose 21 messages come from the replacement server as a first set of 20 and a second of
 * 1. view builds that list from the Globals selection and taps a row. shown_id reads which message
 * the screen holds from the same Globals list and index. on_server reads a message's current
 * counts back through the app's API, and feedback drives the like, hate and rate popups. The tests
 * check favourites and feedback in the database and on the server, the once-only rating rule,
 * paging across the two sets, and a cancelled page load.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.library.API;
import com.caltador.library.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ReplacementServer;

/** SmsView opened from MsgList on a message of Funny (21 messages, two sets), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SmsViewTest {

	@BeforeClass
	public static void start_server() throws Exception {
		ReplacementServer.ensureStarted();
	}

	/**
	 * MsgList takes its category from the Globals selection, so id 3, its count and its name are
	 * saved before the activity is built; setup then runs it up to resumed.
	 */
	private static SmsView view(int row) throws Exception {
		SmsActivity home = Screens.home();
		Globals g = Globals.getInstance();
		g.save_sel_cid(3);
		g.save_sel_cat_count(21);
		g.save_sel_cname("Funny");
		MsgList ml = Robolectric.buildActivity(MsgList.class, new Intent(home, MsgList.class).putExtra("itype", "sms")).setup().get();
		final ListView lv = (ListView) ml.findViewById(R.id.lv_cat_msglist);
		// The messages arrive from the server after the list opens, so the tap waits until there
		// are rows.
		Screens.until(() -> lv.getCount() > 0);
		lv.performItemClick(lv.getChildAt(row), row, row);
		return Screens.open(ml, SmsView.class);
	}

	/**
	 * The shown message is the Globals list's entry at the selected index; e.g. after view(19),
	 * index 19 is the 20th message, shown as (20/21).
	 */
	private static int shown_id() {
		Globals g = Globals.getInstance();
		return g.fetch_sms_list().get(g.fetch_sel_sms_id()).id;
	}

	/** The message as the server counts it now. */
	private static JSONObject on_server(int id) throws Exception {
		// Both sets are fetched afresh on every call, so a test can wait on a count the server
		// changes; an id on neither gives null.
		for (int set = 0; set < 2; set++) {
			JSONArray data = new API().get_sms("1", 3, set, 1, 0).getJSONArray("data");
			for (int i = 0; i < data.length(); i++)
				if (data.getJSONObject(i).getInt("id") == id)
					return data.getJSONObject(i);
		}
		return null;
	}

	private static String text(SmsView sv, int id) {
		return ((TextView) sv.findViewById(id)).getText().toString();
	}

	/** Opens the like, hate or rate popup and confirms it. */
	private static void feedback(SmsView sv, int button) {
		sv.findViewById(button).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// Only the rate popup needs a pick first: the fourth star, which the rating test expects
		// to raise the message's rate by 4.
		if (button == R.id.rate_container)
			popup.findViewById(R.id.iv_popup_rate_4).performClick();
		popup.findViewById(R.id.btn_positive).performClick();
	}

	@Test
	public void favourite_and_like_reach_database_and_server() throws Exception {
		SmsView sv = view(2);
		DBHelper dbh = new DBHelper(sv);
		final int id = shown_id();
		assertEquals("(3/21)", text(sv, R.id.tv_msgcount));
		// Opening the message marks it read.
		assertTrue(dbh.is_read(id));

		// The favourite button toggles: the first click stores the message and the second removes
		// it.
		sv.findViewById(R.id.btn_fav).performClick();
		assertEquals(id, dbh.get_favourites(0).get(0).id);
		sv.findViewById(R.id.btn_fav).performClick();
		assertFalse(dbh.is_favourite(id));

		// The server's like count before the like is the base for the checks below.
		final int likes = on_server(id).getInt("lyk");
		feedback(sv, R.id.btn_like);
		assertTrue(dbh.is_rated(id, 2));
		// The screen shows the new count at once, before the server has it, and the server's count
		// is then waited for.
		assertEquals("(" + (likes + 1) + ")", text(sv, R.id.tv_likecount));
		Screens.until(() -> on_server(id).getInt("lyk") == likes + 1);
		assertEquals(likes + 1, on_server(id).getInt("lyk"));
	}

	@Test
	public void a_message_is_rated_once() throws Exception {
		SmsView sv = view(3);
		final int id = shown_id();
		// The counts before any feedback, compared against once both popups have been sent.
		final JSONObject before = on_server(id);
		feedback(sv, R.id.btn_unlike);
		feedback(sv, R.id.rate_container);
		// The hate and the rating reach the server off the UI thread, so both counts are waited
		// for.
		Screens.until(() -> on_server(id).getInt("rcount") == before.getInt("rcount") + 1
				&& on_server(id).getInt("hate") == before.getInt("hate") + 1);

		// a like after the hate, and a second rating, are refused here and never sent
		sv.findViewById(R.id.btn_like).performClick();
		assertEquals("You have already rated this sms.", ShadowToast.getTextOfLatestToast());
		sv.findViewById(R.id.rate_container).performClick();
		assertEquals("You have already rated this sms.", ShadowToast.getTextOfLatestToast());
		JSONObject after = on_server(id);
		// Neither refused action changed the server: the like count is as before, and only the one
		// rating of 4 is counted.
		assertEquals(before.getInt("lyk"), after.getInt("lyk"));
		assertEquals(before.getInt("rate") + 4, after.getInt("rate"));
		assertEquals(before.getInt("rcount") + 1, after.getInt("rcount"));
	}

	@Test
	public void next_and_swipe_cross_into_the_other_set() throws Exception {
		// Row 19 is the 20th message, the last of the first set of 20.
		final SmsView sv = view(19);
		assertEquals("(20/21)", text(sv, R.id.tv_msgcount));
		sv.findViewById(R.id.btn_next).performClick();
		// Next past the end of a set loads the next set, so the count is waited for rather than
		// read at once.
		Screens.until(() -> text(sv, R.id.tv_msgcount).equals("(21/21)"));
		// the set that SmsView loaded is the one MsgList shows on return
		assertEquals(1, Globals.getInstance().fetch_sms_list().size());
		assertEquals(Globals.getInstance().fetch_sms_list().get(0).content, text(sv, R.id.tv_msgboard));

		// a left-to-right swipe on the message goes back, loading the first set again
		View board = sv.findViewById(R.id.tv_msgboard);
		// A drag of 280 px to the right with 10 px of vertical drift over 100 ms, given as down,
		// move and up events straight to the view.
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 200, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 150, 205, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 210, 0));
		Screens.until(() -> text(sv, R.id.tv_msgcount).equals("(20/21)"));
		// The first set is back in Globals, and its index 19 is the message shown again.
		assertEquals(Globals.getInstance().fetch_sms_list().get(19).content, text(sv, R.id.tv_msgboard));
	}

	@Test
	public void a_set_given_up_while_paging_loads_again_on_the_next_action() throws Exception {
		SmsView sv = view(19);
		// Tasks from here on are held, so the page load that Next starts stays pending.
		List<Runnable> held = Screens.hold_tasks();
		sv.findViewById(R.id.btn_next).performClick();
		ShadowDialog.getLatestDialog().cancel(); // Back on the progress dialog
		// Dialog.cancel sends its cancel callback through the main looper, so idling runs it
		// before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		// The first action after giving up the page; by the test's name it starts that load again,
		// which is still held here.
		sv.findViewById(R.id.btn_fav).performClick();
		// Running every held task completes the load, whichever of them it is.
		while (!held.isEmpty())
			held.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(21/21)", text(sv, R.id.tv_msgcount));
		// This second click is the one checked: it must favourite index 0 of the one-message
		// second set, not a message of the first.
		sv.findViewById(R.id.btn_fav).performClick();
		assertTrue(new DBHelper(sv).is_favourite(Globals.getInstance().fetch_sms_list().get(0).id));
	}
}

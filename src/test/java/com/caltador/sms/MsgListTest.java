/*
 * Tests MsgList's three modes: a category's messages in sets of 20 with Next, Prev and a jump
 * spinner; favourites read from DBHelper while offline; and search results. In category mode
 * MsgList reads the chosen category's id, count and name from the Globals singleton, so the tests
 * set those first, as a category tap would. Most tests poll with Screens.until while the fetch
 * runs in the background. One test holds the fetches with Screens.hold_tasks and runs each at a
 * chosen moment relative to clicks, saved state and a cancelled progress dialog.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.library.DBHelper;
import com.caltador.library.Sms;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.ReplacementServer;

/** MsgList's three lists: a category's messages by sets of 20, the favourites and the search results. */
@RunWith(RobolectricTestRunner.class)
public class MsgListTest {

	@BeforeClass
	public static void start_server() throws Exception {
		ReplacementServer.ensureStarted();
	}

	/**
	 * Builds MsgList directly from an intent, with no screen before it, and waits until the first
	 * fetch has put rows in the list.
	 */
	private static MsgList list(Intent intent) throws Exception {
		MsgList ml = Robolectric.buildActivity(MsgList.class, intent).setup().get();
		final ListView lv = (ListView) ml.findViewById(R.id.lv_cat_msglist);
		Screens.until(() -> lv.getCount() > 0);
		return ml;
	}

	/**
	 * Builds the row view through the adapter instead of the ListView's children, which may not be
	 * laid out yet. tv_count holds the message's 1-based number within the whole category.
	 */
	private static String row_number(MsgList ml, int position) {
		ListView lv = (ListView) ml.findViewById(R.id.lv_cat_msglist);
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_count)).getText().toString();
	}

	@Test
	public void lists_a_set_then_moves_to_the_next() throws Exception {
		SmsActivity home = Screens.home();
		Globals g = Globals.getInstance();
		g.save_sel_cid(3); // as the category tap leaves it: Funny, 21 messages
		// With 21 messages and 20 per set there are two sets: messages 1–20 and message 21 alone.
		g.save_sel_cat_count(21);
		g.save_sel_cname("Funny");
		MsgList ml = list(new Intent(home, MsgList.class).putExtra("itype", "sms"));
		final ListView lv = (ListView) ml.findViewById(R.id.lv_cat_msglist);
		assertEquals(20, lv.getCount());
		// The jump spinner has one entry per set, and Prev stays hidden on the first set.
		assertEquals(2, ((Spinner) ml.findViewById(R.id.sp_jump)).getCount());
		assertEquals(View.GONE, ml.findViewById(R.id.btn_prev).getVisibility());

		ml.findViewById(R.id.btn_next).performClick();
		// The second set holds only message 21, so the list shrinks to one row.
		Screens.until(() -> lv.getCount() == 1);
		assertEquals("21", row_number(ml, 0));
		assertEquals(View.GONE, ml.findViewById(R.id.btn_next).getVisibility());
		assertEquals(View.VISIBLE, ml.findViewById(R.id.btn_prev).getVisibility());

		// Tapping the row opens SmsView with the same itype. The tapped row's set id (1 here) and
		// position (0) are left in Globals for SmsView.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent view = shadowOf(ml).getNextStartedActivity();
		assertEquals(SmsView.class.getName(), view.getComponent().getClassName());
		assertEquals("sms", view.getStringExtra("itype"));
		assertEquals(1, g.fetch_set_id());
		assertEquals(0, g.fetch_sel_sms_id());

		((Spinner) ml.findViewById(R.id.sp_jump)).setSelection(0);
		// Picking the spinner's first entry fetches the first set again: 20 rows starting at
		// message 1.
		Screens.until(() -> lv.getCount() == 20);
		assertEquals("1", row_number(ml, 0));
	}

	@Test
	public void a_set_reaches_the_list_whole_and_a_restore_keeps_its_set() throws Exception {
		SmsActivity home = Screens.home();
		Globals g = Globals.getInstance();
		g.save_sel_cid(3);
		g.save_sel_cat_count(21);
		g.save_sel_cname("Funny");
		Intent intent = new Intent(home, MsgList.class).putExtra("itype", "sms");
		// Holding must begin before the activity is built, so that its first fetch is caught too.
		List<Runnable> held = Screens.hold_tasks();
		ActivityController<MsgList> first = Robolectric.buildActivity(MsgList.class, intent).setup();
		// Runs the first fetch on the test thread. Its result reaches the list only once the main
		// looper is idled.
		held.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Next starts the second set's fetch, which waits in held.
		first.get().findViewById(R.id.btn_next).performClick();
		// the second set is fetched while the list is on screen: the list and its adapter count the same rows
		held.remove(0).run();
		ListView lv = (ListView) first.get().findViewById(R.id.lv_cat_msglist);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		// Idling delivers the second set, so the list now starts at message 21.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("21", row_number(first.get(), 0));

		// restored on the second set: one fetch, of that set, and no Next past it
		Bundle state = new Bundle();
		// The first activity's saved state is handed to a new one, as after a re-creation of the
		// screen.
		first.saveInstanceState(state);
		MsgList ml = Robolectric.buildActivity(MsgList.class, intent).setup(state).get();
		assertEquals(1, held.size());
		held.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("21", row_number(ml, 0));
		assertEquals(View.GONE, ml.findViewById(R.id.btn_next).getVisibility());

		// Prev's fetch given up with Back on the progress dialog: the old row goes from the list too
		ml.findViewById(R.id.btn_prev).performClick();
		// Prev's fetch waits in held and is never run, so after the cancel only the cleared list
		// is left.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) ml.findViewById(R.id.lv_cat_msglist)).getCount());
	}

	@Test
	public void favourites_listed_offline_and_other_lists_alert() throws Exception {
		SmsActivity home = Screens.home();
		DBHelper dbh = new DBHelper(home);
		// Forty favourites with ids 1–40, all in category 3, "Funny", and all stored locally.
		for (int id = 1; id <= 40; id++)
			dbh.set_favourite(id, 3, "Funny", 1, "A saved joke " + id + ".", 1, 0, 0, 0, 1, "Asha");
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, yet favourites still list, since they come from DBHelper and not from the
		// server.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.btn_favourites).performClick();
		MsgList ml = Screens.open(home, MsgList.class);
		final ListView lv = (ListView) ml.findViewById(R.id.lv_cat_msglist);
		Screens.until(() -> lv.getCount() > 0);
		assertEquals(20, lv.getCount());
		assertEquals("Favourites", ((TextView) ml.findViewById(R.id.tv_categoryname)).getText());
		// 40 favourites: set 1 shows Next, set 2 (21 - 40) is the last
		assertEquals(View.VISIBLE, ml.findViewById(R.id.btn_next).getVisibility());
		// The first row's content is kept so the wait below ends only when the adapter holds the
		// other set, not while the first set is still shown.
		final String first = ((Sms) lv.getAdapter().getItem(0)).content;
		ml.findViewById(R.id.btn_next).performClick();
		Screens.until(() -> lv.getAdapter().getCount() == 20 && !first.equals(((Sms) lv.getAdapter().getItem(0)).content));
		assertEquals("21", row_number(ml, 0));
		assertEquals(View.GONE, ml.findViewById(R.id.btn_next).getVisibility());

		// A category list built while offline shows the connection alert instead of fetching. Its
		// positive button finishes the screen.
		MsgList online = Robolectric.buildActivity(MsgList.class, new Intent(home, MsgList.class).putExtra("itype", "sms")).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Internet connection required!"));
		Screens.press(alert, AlertDialog.BUTTON_POSITIVE);
		assertTrue(online.isFinishing());
	}

	@Test
	public void search_lists_the_matches_by_sets() throws Exception {
		SmsActivity home = Screens.home();
		CharSequence[] params = { "a", "1", "0" }; // keyword, language and category as the search dialog gives them
		// Search mode takes its keyword, language and category as a CharSequence array in the
		// "params" extra.
		MsgList ml = list(new Intent(home, MsgList.class).putExtra("itype", "search").putExtra("params", params));
		ListView lv = (ListView) ml.findViewById(R.id.lv_cat_msglist);
		assertEquals(20, lv.getCount());
		Spinner jump = (Spinner) ml.findViewById(R.id.sp_jump);
		// Two spinner entries mean between 21 and 40 matches.
		assertEquals(2, jump.getCount());
		// the count the first set carries, kept for SmsView
		assertEquals("21 - " + Globals.getInstance().fetch_sel_cat_count(), jump.getItemAtPosition(1));
		// The first result contains the keyword, compared without regard to case.
		assertTrue(((Sms) lv.getAdapter().getItem(0)).content.toLowerCase().contains("a"));
	}
}

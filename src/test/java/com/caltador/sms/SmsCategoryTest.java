/*
 * Robolectric tests that reach the category screen from the home screen's Messages button and
 * check what it leaves behind, against the replacement server. They look at rows, the long-press
 * hide, the settings screen and the sort dialog. The checks cover the started intent, the Globals
 * selection, the static category lists on SmsCategory and the values that a fresh DBHelper reads
 * back. categories is the shared way in. long_press builds a real touch gesture, because the hide
 * is reached through a long press rather than a click. The static lists outlive a screen, so each
 * test reads them only after its own sync.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.caltador.latestnewsms.R;
import com.caltador.library.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

/** SmsCategory and CategorySettings from the home's Messages tile, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SmsCategoryTest {

	/**
	 * Runs once before the first test of the class, so all the tests here share one running
	 * server.
	 */
	@BeforeClass
	public static void start_server() throws Exception {
		ReplacementServer.ensureStarted();
	}

	/**
	 * Returns only once the list has rows, since the categories come from the server after the
	 * screen opens and an immediate read would see an empty list.
	 */
	private static SmsCategory categories(SmsActivity home) throws Exception {
		home.findViewById(R.id.btn_sms).performClick();
		SmsCategory cat = Screens.open(home, SmsCategory.class);
		final ListView lv = (ListView) cat.findViewById(R.id.lv_smscategory);
		Screens.until(() -> lv.getCount() > 0);
		return cat;
	}

	/** A finger held on the row past the long-press time, then lifted. */
	private static void long_press(ListView lv, int position) {
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible one; e.g. position 3 with row 2 at the top is child 1.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// The touch point is the row's centre in the list's coordinates, with the row's top added
		// to y; a row at top 120 and 60 high gives y 150.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving the paused main looper on by twice the long-press timeout lets the long-press
		// check, posted by the down event, run before the finger lifts; at a 500 ms timeout that
		// is 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		// The up event keeps the down time as the gesture's start and takes the later clock as its
		// own time.
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the lift left queued on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tap_opens_msglist_for_the_category() throws Exception {
		SmsCategory cat = categories(Screens.home());
		ListView lv = (ListView) cat.findViewById(R.id.lv_smscategory);
		// English with native scripts: the categories that hold such messages, with their counts
		assertEquals(7, lv.getCount());
		// cname and ccount are static lists kept at the same index, and the tap below uses that
		// index as both row position and id, which holds while the rows follow the lists' order.
		int funny = SmsCategory.cname.indexOf("Funny");
		assertEquals(21, (int) SmsCategory.ccount.get(funny));
		lv.performItemClick(lv.getChildAt(funny), funny, funny);

		// The intent is read from the activity's shadow, which queues started activities instead
		// of starting them.
		Intent msgs = shadowOf(cat).getNextStartedActivity();
		assertEquals(MsgList.class.getName(), msgs.getComponent().getClassName());
		assertEquals("sms", msgs.getStringExtra("itype"));
		// The choice is handed over through the Globals singleton rather than the intent: Funny's
		// category id is 3, the id the hide test also uses, and its count is 21.
		assertEquals(3, Globals.getInstance().fetch_sel_cid());
		assertEquals(21, Globals.getInstance().fetch_sel_cat_count());
	}

	@Test
	public void notice_shown_once_per_code_and_ctrl_code_stored() throws Exception {
		SmsActivity home = Screens.home();
		DBHelper dbh = new DBHelper(home);
		dbh.set_ctrl_code(9); // a stored code that hides the banner until the server's code is read
		SmsCategory cat = categories(home);
		// The banner stays hidden after the sync, and the stored control code now reads 0 in place
		// of the 9 set before it.
		assertEquals(View.GONE, cat.findViewById(R.id.adView).getVisibility());
		assertEquals(0, dbh.get_ctrl_code());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is looked up on the manager's shadow by its notification id, 1415.
		Notification notice = shadowOf(nm).getNotification(1415);
		assertEquals("Latest New SMS", shadowOf(notice).getContentTitle());
		// The notify code stored here is what the second sync below depends on to post no notice
		// once all notices are cancelled.
		assertEquals("1", dbh.get_notify_code());

		nm.cancelAll();
		categories(home);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void hidden_categories_left_out_until_shown_again() throws Exception {
		SmsActivity home = Screens.home();
		DBHelper dbh = new DBHelper(home);
		// Tasks the screen hands off are held in this list and run only by hand, so the test
		// decides when the category fetch and the icon loads run relative to the hide.
		List<Runnable> held = Screens.hold_tasks();
		home.findViewById(R.id.btn_sms).performClick();
		SmsCategory cat = Screens.open(home, SmsCategory.class);
		ListView lv = (ListView) cat.findViewById(R.id.lv_smscategory);
		// Runs only the first held task, the category fetch; the rest stay pending across the
		// hide.
		held.remove(0).run();
		// fetched off the UI thread, the categories reach the list and its adapter together
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		lv.setSelection(6); // scrolled to the last row
		shadowOf(Looper.getMainLooper()).idle();
		// After the scroll, Funny's row need not be the child at index funny, which is why
		// long_press subtracts the first visible position.
		int funny = SmsCategory.cname.indexOf("Funny");
		long_press(lv, funny);
		// A long press must not open the message list the way a tap does.
		assertNull(shadowOf(cat).getNextStartedActivity());
		// Confirming the dialog hides the category.
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// the icons of the rows bound before the hide load after it
		while (!held.isEmpty())
			held.remove(0).run();
		// No later task is run by hand; the screens opened below are waited for with Screens.until
		// instead.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// One of the seven rows is gone, and the stored hidden list holds just Funny's id, 3.
		assertEquals(6, lv.getAdapter().getCount());
		assertFalse(SmsCategory.cname.contains("Funny"));
		assertEquals(Arrays.asList(3), dbh.get_hidden_cid());

		// a new sync leaves it out, while the settings list every category
		cat = categories(home);
		// cid holds the ids the screen shows, and api_cid every id the server sent, hidden or not.
		assertFalse(SmsCategory.cid.contains(3));
		assertTrue(SmsCategory.api_cid.contains(3));
		cat.findViewById(R.id.btn_settings).performClick();
		CategorySettings settings = Screens.open(cat, CategorySettings.class);
		ListView all = (ListView) settings.findViewById(R.id.listview);
		assertEquals(7, all.getCount());
		// The settings rows follow api_cid, so Funny's row is found there rather than in cid,
		// which no longer has it.
		int at = SmsCategory.api_cid.indexOf(3);
		// Tapping a hidden category in the settings shows it again and empties the stored hidden
		// list.
		all.performItemClick(all.getChildAt(at), at, at);
		assertTrue(dbh.get_hidden_cid().isEmpty());
		settings.findViewById(R.id.btn_settings_back).performClick();
		cat = Screens.open(settings, SmsCategory.class);
		lv = (ListView) cat.findViewById(R.id.lv_smscategory);
		// lv is reassigned above, so the lambda needs a final copy.
		final ListView shown = lv;
		Screens.until(() -> shown.getCount() == 7);
		assertTrue(SmsCategory.cid.contains(3));
	}

	@Test
	public void sort_dialog_saves_the_checked_order() throws Exception {
		SmsActivity home = Screens.home();
		DBHelper dbh = new DBHelper(home);
		// Sort code 6 is stored first, so the dialog has a non-default choice to keep; the server
		// reads 6 as most liked and 1 as oldest.
		dbh.set_sort_type(6);
		SmsCategory cat = categories(home);
		cat.findViewById(R.id.btn_extra).performClick();
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming without a pick keeps 6, which shows the dialog opens on the saved choice.
		Screens.press(sort, AlertDialog.BUTTON_POSITIVE);
		assertEquals(6, dbh.get_sort_type());
		// The same dialog is reached from the options menu.
		shadowOf(cat).clickMenuItem(R.id.m_sort);
		sort = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sort).clickOnItem(1);
		// Cancel drops the pick of the second item, leaving 6 stored.
		Screens.press(sort, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(6, dbh.get_sort_type());
		shadowOf(cat).clickMenuItem(R.id.m_sort);
		sort = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sort).clickOnItem(1);
		// Confirm saves the checked item's index, 1, as the sort type.
		Screens.press(sort, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, dbh.get_sort_type());
	}
}

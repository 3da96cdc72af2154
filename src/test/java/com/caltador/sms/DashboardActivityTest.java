/*
 * Drives the dashboard of a logged-in user with Robolectric. Each test builds a fresh home, writes
 * the login row and the day's submit count through DBHelper, taps the Submit tile and opens the
 * DashboardActivity that the home started. The submit and text helpers read results from the
 * screen's TextViews after Screens.until has let the background request finish. The tests then
 * check the screen against DBHelper and against API calls to the same ReplacementServer, which
 * must be running before any test starts.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.library.API;
import com.caltador.library.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import server.ReplacementServer;

/** The dashboard of a logged-in user, opened by the home's Submit tile, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	/**
	 * Runs once before any test in the class, so the dashboard, profile and API requests all have
	 * a server to reach.
	 */
	@BeforeClass
	public static void start_server() throws Exception {
		ReplacementServer.ensureStarted();
	}

	/** Logged in as Ravi (uid 3), with today's submit count stored; the dashboard loaded from the server. */
	private static DashboardActivity dashboard(int submitted_today) throws Exception {
		// The login row is written before the Submit tap because, on a fresh install with no
		// stored user, the same tap leads to LoginActivity instead, as LoginActivityTest relies
		// on.
		SmsActivity home = Screens.home();
		DBHelper dbh = new DBHelper(home);
		dbh.set_user_login_info(3, "ravi@textfeed.example", "Ravi");
		// The stored form is the day key, '#', then the count: today() + "#9" means nine submits
		// today. The first test reads it back as today() + "#10" after one accepted submit.
		dbh.set_daily_submit_limit(today() + "#" + submitted_today);
		home.findViewById(R.id.btn_submit).performClick();
		final DashboardActivity dashboard = Screens.open(home, DashboardActivity.class);
		// The welcome line stays empty until the dashboard's load has come back, so a non-empty
		// welcome marks the screen as ready.
		Screens.until(() -> text(dashboard, R.id.tv_welcome).length() > 0);
		return dashboard;
	}

	/** The day key the dashboard and the report forms store: day, zero-based month and year joined with '-'. */
	static String today() {
		// Calendar.MONTH is zero-based, so any day in January gives a key with 0 in the middle,
		// for example "5-0-" followed by the year.
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.YEAR);
	}

	/**
	 * Reads the current text of any TextView on the dashboard by its id.
	 */
	private static String text(DashboardActivity dashboard, int id) {
		return ((TextView) dashboard.findViewById(id)).getText().toString();
	}

	/**
	 * Types the content, presses Submit and waits until the status line no longer starts with
	 * "Posting". A refusal made before any request also ends the wait at once. If the line never
	 * changes, until gives up after 5 s and "Posting…" is returned, so the caller's assert fails.
	 */
	private static String submit(DashboardActivity dashboard, String content) throws Exception {
		((EditText) dashboard.findViewById(R.id.et_content)).setText(content);
		dashboard.findViewById(R.id.btnSubmit).performClick();
		Screens.until(() -> !text(dashboard, R.id.tv_error).startsWith("Posting"));
		return text(dashboard, R.id.tv_error);
	}

	@Test
	public void a_submit_is_counted_against_the_daily_limit() throws Exception {
		// Starting at 9 of 10 leaves room for exactly one accepted submit, so the second submit
		// below meets the limit.
		DashboardActivity dashboard = dashboard(9);
		// The server's total for uid 3 is read first because earlier runs may already have raised
		// it. The screen and the later check are compared with this number, not a fixed one.
		int submitted = Integer.parseInt(new API().get_cat_all("3").getString("SUBMIT_COUNT"));
		assertEquals("Welcome, Ravi !", text(dashboard, R.id.tv_welcome));
		assertEquals("Daily Limit : 9/10", text(dashboard, R.id.tv_dailyLimit));
		assertEquals("Submitted : " + submitted, text(dashboard, R.id.tv_validcount));

		// "Sixteen letters!" is 16 characters and is accepted, while "Fifteen letters" (15) in the
		// next test is refused as too short.
		assertEquals("Message submitted successfully.", submit(dashboard, "Sixteen letters!"));
		assertEquals("Daily Limit : 10/10", text(dashboard, R.id.tv_dailyLimit));
		assertEquals(today() + "#10", new DBHelper(dashboard).get_daily_submit_limit());
		// The server's count rises by exactly one for the single accepted submit.
		assertEquals("" + (submitted + 1), new API().get_cat_all("3").getString("SUBMIT_COUNT"));
		// At 10 of 10 the next submit is refused with the limit message, even though its content
		// is long enough.
		assertEquals("You can submit only 10 messages per day.", submit(dashboard, "One more message today"));
	}

	@Test
	public void short_messages_and_bad_profile_names_are_refused_then_log_out() throws Exception {
		// A count of 0 keeps the daily limit out of the way, so the refusal below can only come
		// from the content length.
		DashboardActivity dashboard = dashboard(0);
		assertEquals("Message content too short.", submit(dashboard, "Fifteen letters"));

		// Each pair is the name typed and the toast expected. "Ravi5" (5 characters) and the
		// 31-character name fall outside 6–30, and "Ravi K." breaks the letters, digits and dot
		// rule with its space. The last name adds 0–999 from nanoTime, so repeated runs are likely
		// to ask for a different name.
		String[][] names = { { "Ravi5", "Profile name must be between 6-30 characters." },
				{ "R234567890123456789012345678901", "Profile name must be between 6-30 characters." },
				{ "Ravi K.", "Only alpha-numeric characters & dot [A-Z / 0-9 / .] allowed." },
				{ "Ravi.K" + System.nanoTime() % 1000, "Profile name changed!" } };
		shadowOf(dashboard).clickMenuItem(R.id.m_change_pname);
		for (String[] name : names) {
			// The latest dialog is looked up again on every pass, so the loop works whether a
			// refused name leaves the same dialog open or a new one is shown.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(name[0]);
			Screens.press(dialog, AlertDialog.BUTTON_POSITIVE);
			// Waits until the latest toast is of the same kind, success or not, as the one
			// expected. This stops a refusal toast left over from the previous pass from ending
			// the wait for the success toast.
			Screens.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Profile name changed") == name[1].startsWith("Profile name changed"));
			assertEquals(name[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("Welcome, " + names[3][0] + " !", text(dashboard, R.id.tv_welcome));
		// The new name is both shown in the welcome line and stored as the third entry of the
		// local user info.
		assertEquals(names[3][0], new DBHelper(dashboard).get_user_info().get(2));

		// Logout clears the stored login, starts LoginActivity and finishes the dashboard, which
		// the three asserts check in turn.
		shadowOf(dashboard).clickMenuItem(R.id.m_logout);
		assertEquals(0, new DBHelper(dashboard).is_logged_in());
		Intent login = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void offline_the_menu_shows_the_stored_profile_name() throws Exception {
		// The login row is stored, but the network is removed before the dashboard opens, so the
		// profile name cannot come from the server. The change-name dialog must still show the
		// stored "Ravi" on a line of its own.
		SmsActivity home = Screens.home();
		new DBHelper(home).set_user_login_info(3, "ravi@textfeed.example", "Ravi");
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.btn_submit).performClick();
		DashboardActivity dashboard = Screens.open(home, DashboardActivity.class);
		shadowOf(dashboard).clickMenuItem(R.id.m_change_pname);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("\nRavi\n"));
	}
}

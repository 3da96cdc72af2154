/*
 * Drives BugReportActivity for both itype values, bug_report and suggestion, against the
 * replacement server. send fills the three fields, presses Send, waits until the status text stops
 * starting with "Sending" and returns that text, so each call yields a validation message or the
 * server's result. Daily limits are kept in DBHelper as today's key, a "#" and a number, and are
 * read back to see how many were sent. Screens and DashboardActivityTest supply the home screen,
 * the wait and today's key.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.library.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Bug reports from the home's bottom bar and suggestions from Settings, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BugReportActivityTest {

	@BeforeClass
	public static void start_server() throws Exception {
		ReplacementServer.ensureStarted();
	}

	private static final String INFO = "The list jumps back to the top after a rating.";

	/**
	 * Builds the form directly with the itype extra, without the home screen's click.
	 */
	private static BugReportActivity form(SmsActivity home, String itype) {
		Intent intent = new Intent(home, BugReportActivity.class).putExtra("itype", itype);
		return Robolectric.buildActivity(BugReportActivity.class, intent).setup().get();
	}

	/** Fills the form, presses Send and waits for the answer; the message shown. */
	private static String send(BugReportActivity form, String name, String email, String info) throws Exception {
		((EditText) form.findViewById(R.id.bugName)).setText(name);
		((EditText) form.findViewById(R.id.bugEmail)).setText(email);
		((EditText) form.findViewById(R.id.bugInfo)).setText(info);
		form.findViewById(R.id.btnSend).performClick();
		final TextView error = (TextView) form.findViewById(R.id.bug_error);
		// Validation errors never start with "Sending", so the wait also ends at once for them.
		Screens.until(() -> !error.getText().toString().startsWith("Sending"));
		return error.getText().toString();
	}

	@Test
	public void a_bug_report_reaches_the_server() throws Exception {
		SmsActivity home = Screens.home();
		home.findViewById(R.id.rl_bugreport).performClick();
		BugReportActivity report = Screens.open(home, BugReportActivity.class);
		assertEquals("Bug report sent successfully.", send(report, "Meena", "meena@mail.com", INFO));
		assertEquals("", ((EditText) report.findViewById(R.id.bugInfo)).getText().toString());
		// One sent report leaves #2 under today's key, so the stored number runs one ahead of the
		// count sent; two suggestions leave #3 further down.
		assertEquals(DashboardActivityTest.today() + "#2", new DBHelper(report).get_daily_bug_limit());
	}

	@Test
	public void forms_are_checked_and_limited_per_day() throws Exception {
		SmsActivity home = Screens.home();
		DBHelper dbh = new DBHelper(home);
		BugReportActivity report = form(home, "bug_report");
		// A two-letter name and a name with a space both fail the name check.
		assertEquals("Please input a valid name.", send(report, "Me", "meena@mail.com", INFO));
		assertEquals("Please input a valid name.", send(report, "Meena K", "meena@mail.com", INFO));
		assertEquals("Please input a valid email id.", send(report, "Meena", "meena@mail.example", INFO));
		assertEquals("Please input a descriptive bug info.", send(report, "Meena", "meena@mail.com", "Crashes at start."));

		// three a day: a count from another day starts again
		dbh.set_daily_bug_limit("1012000#4");
		// A new form after a stored limit from another day, so three reports go through.
		report = form(home, "bug_report");
		for (int i = 0; i < 3; i++)
			assertEquals("Bug report sent successfully.", send(report, "Meena", "meena@mail.com", INFO));
		// The fourth report of the day is refused before any request.
		assertEquals("Only 3 bug reports allowed per day.", send(report, "Meena", "meena@mail.com", INFO));

		BugReportActivity suggestion = form(home, "suggestion");
		// A short suggestion is refused and not counted, as the final #3 after two successful
		// sends shows.
		assertEquals("Suggestion/feedback too short.", send(suggestion, "Meena", "meena@mail.com", "More themes."));
		for (int i = 0; i < 2; i++)
			assertEquals("Suggestion/Feedback sent successfully.", send(suggestion, "Meena", "meena@mail.com", INFO));
		assertEquals("Only 2 suggestion/feedback allowed per day.", send(suggestion, "Meena", "meena@mail.com", INFO));
		assertEquals(DashboardActivityTest.today() + "#3", dbh.get_daily_suggestion_limit());
	}
}

/*
 * Drives the log-in screen, reached from a fresh home's Submit tile while no user is stored.
 * log_in types the credentials and reads the login_error line once the background check has
 * finished. login_screen and log_in are package-visible so RegisterActivityTest can reuse them to
 * reach sign-up and to log in a new account. Success is checked through the user DBHelper stored
 * and the screen finishing. Refusals are checked by their messages, from local format checks
 * through to server answers and the offline case.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.library.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.ReplacementServer;

/** Log in from the home's Submit tile, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void start_server() throws Exception {
		// Started once before any test, so the log-in and password-reset requests have a server to
		// answer them.
		ReplacementServer.ensureStarted();
	}

	/**
	 * Screens.open asserts that the tap started LoginActivity and builds it from that same intent.
	 */
	static LoginActivity login_screen() {
		SmsActivity home = Screens.home();
		home.findViewById(R.id.btn_submit).performClick();
		return Screens.open(home, LoginActivity.class);
	}

	/** Types the address and password, presses Login and waits for the answer; the message shown. */
	static String log_in(final LoginActivity login, String email, String password) throws Exception {
		((EditText) login.findViewById(R.id.loginEmail)).setText(email);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		final TextView error = (TextView) login.findViewById(R.id.login_error);
		// The line begins with "Verifying" while the request runs. Local refusals replace it at
		// once, and if it never changes, until stops after 5 s and that text is returned.
		Screens.until(() -> !error.getText().toString().startsWith("Verifying"));
		return error.getText().toString();
	}

	@Test
	public void log_in_stores_the_user_and_opens_the_dashboard() throws Exception {
		LoginActivity login = login_screen();
		log_in(login, "asha@textfeed.example", "ashapass");
		// get_user_info holds uid, address and name, with the uid as a string: "2" for Asha.
		assertEquals(Arrays.asList("2", "asha@textfeed.example", "Asha"), new DBHelper(login).get_user_info());
		// A successful log-in finishes this screen and starts the dashboard, which Screens.open
		// then asserts.
		assertTrue(login.isFinishing());
		Screens.open(login, DashboardActivity.class);
	}

	@Test
	public void input_is_checked_before_the_server_answers_for_the_account() throws Exception {
		LoginActivity login = login_screen();
		// "asha@" fails the address check. "asha" (4 characters) and "asha-pass" (with a dash)
		// fail the password format. "ashapass2" is well-formed, so it reaches the server and is
		// refused there, and the banned account is also the server's answer.
		assertEquals("Invalid email. Please check your email id.", log_in(login, "asha@", "ashapass"));
		assertEquals("Invalid password. Please check your password.", log_in(login, "asha@textfeed.example", "asha"));
		assertEquals("Invalid password. Please check your password.", log_in(login, "asha@textfeed.example", "asha-pass"));
		assertEquals("Invalid E-mail/Password.", log_in(login, "asha@textfeed.example", "ashapass2"));
		assertEquals("User banned for abusing the system.", log_in(login, "spam@textfeed.example", "spampass"));
		// None of the refused attempts stored a login.
		assertEquals(0, new DBHelper(login).is_logged_in());

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network even Asha's correct credentials give the connection message, so
		// the network check comes before any request.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Internet Connection Unavailable!", log_in(login, "asha@textfeed.example", "ashapass"));
	}

	@Test
	public void password_reset_asks_the_server_for_the_address() throws Exception {
		LoginActivity login = login_screen();
		assertEquals("No account found with that email address.", reset(login, "nobody@textfeed.example"));
		// The same dialog reports an unknown address and a known one differently, and both replies
		// are server answers shown as toasts.
		assertEquals("Reset password email sent. Please check your email inbox/spam.", reset(login, "ravi@textfeed.example"));
		// "ravi" has no domain, and it is refused as an invalid address.
		assertEquals("Invalid E-mail ID.", reset(login, "ravi"));

		// The register link starts RegisterActivity, which Screens.open asserts.
		login.findViewById(R.id.btnLinkToRegisterScreen).performClick();
		Screens.open(login, RegisterActivity.class);
	}

	private String reset(LoginActivity login, String email) throws Exception {
		// The toast record is cleared first so the previous call's toast cannot end the wait
		// below.
		ShadowToast.reset();
		login.findViewById(R.id.btnForgotPassword).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		Screens.press(dialog, AlertDialog.BUTTON_POSITIVE);
		// Waits for any new toast, up to 5 s, because the reply comes from a background request.
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}

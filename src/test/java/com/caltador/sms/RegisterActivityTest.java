/*
 * Tests sign-up, reached through LoginActivityTest.login_screen and the register link. sign_up
 * fills the four fields, presses Register and returns the register_error text once the answer
 * arrives. One test shows a taken address refused and a new one accepted and then logged in
 * through LoginActivityTest.log_in. The other feeds inputs that pass every earlier check and fail
 * exactly one later check, showing the order in which the form is checked.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.library.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ReplacementServer;

/** Sign-up, reached from the log-in screen's link, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@BeforeClass
	public static void start_server() throws Exception {
		ReplacementServer.ensureStarted();
	}

	/**
	 * A fresh home with no stored user gives the log-in screen, whose link then starts
	 * RegisterActivity.
	 */
	private static RegisterActivity register_screen() {
		LoginActivity login = LoginActivityTest.login_screen();
		login.findViewById(R.id.btnLinkToRegisterScreen).performClick();
		return Screens.open(login, RegisterActivity.class);
	}

	/** Fills the form, presses Register and waits for the answer; the message shown. */
	private static String sign_up(RegisterActivity register, String name, String email, String password, String confirm)
			throws Exception {
		// Parallel arrays: fields[i] receives values[i].
		int[] fields = { R.id.registerName, R.id.registerEmail, R.id.registerPassword, R.id.registerConfirmPassword };
		String[] values = { name, email, password, confirm };
		for (int i = 0; i < fields.length; i++)
			((EditText) register.findViewById(fields[i])).setText(values[i]);
		register.findViewById(R.id.btnRegister).performClick();
		final TextView error = (TextView) register.findViewById(R.id.register_error);
		// The line begins with "Signing up" while the request runs. Local refusals replace it at
		// once, and the wait is capped at 5 s.
		Screens.until(() -> !error.getText().toString().startsWith("Signing up"));
		return error.getText().toString();
	}

	@Test
	public void a_taken_address_is_refused_and_a_new_one_goes_on_to_log_in() throws Exception {
		RegisterActivity register = register_screen();
		assertEquals("An account already exists with this email id.",
				sign_up(register, "Asha", "asha@textfeed.example", "secret1", "secret1"));

		// nanoTime makes the address new on every run, so it is never refused as taken.
		String email = "meena" + System.nanoTime() + "@textfeed.example";
		assertEquals("Verify your email id to login.", sign_up(register, "Meena", email, "secret1", "secret1"));
		// The negative button of the verify dialog leads on to LoginActivity, which Screens.open
		// asserts.
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		LoginActivity login = Screens.open(register, LoginActivity.class);
		LoginActivityTest.log_in(login, email, "secret1");
		// Logging in with the new account stores the name given at sign-up.
		assertEquals("Meena", new DBHelper(login).get_user_info().get(2));
	}

	@Test
	public void the_form_is_checked_in_order() throws Exception {
		RegisterActivity register = register_screen();
		String email = "new@textfeed.example";
		// "Al" (2 characters) and the 22-character name are refused as names, even though the
		// other fields are also bad, so the name is checked first.
		assertEquals("Please enter a valid name.", sign_up(register, "Al", "x", "", ""));
		assertEquals("Please enter a valid name.", sign_up(register, "Abcdefghijklmnopqrstuv", "x", "", ""));
		// "Al Bo" has a valid length but contains a space, so it gets the character error.
		assertEquals("Invalid sender name. Only alphanumeric characters allowed.", sign_up(register, "Al Bo", "x", "", ""));
		assertEquals("Invalid E-mail. Please check your mail id.", sign_up(register, "Albo", "new@", "", ""));
		// "secret1" and "secret2" both have valid form, so only the mismatch can be reported. The
		// mismatch is checked before the format.
		assertEquals("Password doesnt match. Make sure both are same.", sign_up(register, "Albo", email, "secret1", "secret2"));
		// "secre" has 5 characters, below the minimum of 6.
		assertEquals("Password can contain only 6-18 alpha-numeric characters.", sign_up(register, "Albo", email, "secre", "secre"));
		// "secret-1" has a valid length but contains a dash.
		assertEquals("Password can contain only 6-18 alpha-numeric characters.", sign_up(register, "Albo", email, "secret-1", "secret-1"));
	}
}

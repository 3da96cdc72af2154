/*
 * Tests the home screen on a fresh install. The first test checks the values the first run stores,
 * the daily interstitial record, the screen each tile starts and the language dialog's Back and
 * Save. The second waits for the search dialog, which appears only after a background fetch of
 * categories. It checks the extras the chosen keyword, language and category send to MsgList, and
 * then the alert shown when offline.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.caltador.latestnewsms.R;
import com.caltador.library.DBHelper;
import com.caltador.library.MyFunctions;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/** The home screen on a fresh install, with the replacement server running as at the start. */
@RunWith(RobolectricTestRunner.class)
public class SmsActivityTest {

	@BeforeClass
	public static void start_server() throws Exception {
		ReplacementServer.ensureStarted();
	}

	@Test
	public void first_run_sets_up_then_tiles_and_language_dialog() throws Exception {
		// a new process: no interstitial shown yet (another test's home may have shown one)
		java.lang.reflect.Field is_ad_shown = SmsActivity.class.getDeclaredField("is_ad_shown");
		is_ad_shown.setAccessible(true);
		is_ad_shown.set(null, false);
		SmsActivity home = Robolectric.buildActivity(SmsActivity.class).setup().get();
		DBHelper dbh = new DBHelper(home);

		// first run done once: the font size from deviceType (320dp by default here), native language on
		assertEquals(3, dbh.get_ex_mode());
		assertEquals(16, dbh.get_settings_font_size());
		assertEquals(1, dbh.get_native_lang());
		// the first session of a day shows the interstitial and restarts the counter on today
		assertTrue((Boolean) is_ad_shown.get(null));
		// The ad record is the current date, ':', then a count restarted at 1.
		assertEquals(MyFunctions.current_date() + ":1", dbh.get_ad_settings());

		// Parallel arrays: each tile must start its screen. Submit gives LoginActivity because no
		// login is stored yet.
		int[] tiles = { R.id.btn_sms, R.id.btn_submit, R.id.btn_favourites, R.id.btn_settings };
		Class<?>[] screens = { SmsCategory.class, LoginActivity.class, MsgList.class, Settings.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}

		// language dialog: a tick dropped with Back, a tick kept with Save
		String[] languages = dbh.get_languages();
		assertEquals("1", dbh.get_lid());
		// Ticking the second language and pressing Back leaves the stored lid at "1".
		tick_language(home, 1, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", dbh.get_lid());
		tick_language(home, 1, DialogInterface.BUTTON_POSITIVE);
		// Save appends the ticked language's id, taken from the user lid, after '-'.
		assertEquals("1-" + dbh.get_user_lid().get(1), dbh.get_lid());
		assertTrue(languages.length > 1);
	}

	/**
	 * Opens the language dialog, toggles the item at index, presses the given button and idles so
	 * the click handler runs.
	 */
	private void tick_language(SmsActivity home, int index, int button) {
		home.findViewById(R.id.rl_language).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(index);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void search_fetches_categories_then_opens_results() throws Exception {
		SmsActivity home = Robolectric.buildActivity(SmsActivity.class).setup().get();
		home.findViewById(R.id.rl_search).performClick();
		Dialog search = null;
		// The search dialog appears only after the category fetch, so the loop polls for up to 200
		// × 50 ms for a dialog that has the keyword field, skipping any other dialog.
		for (int i = 0; i < 200 && search == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.findViewById(R.id.et_keyword) != null)
				search = d;
		}
		Spinner sp_category = (Spinner) search.findViewById(R.id.sp_category);
		assertEquals(7, sp_category.getCount());
		assertEquals("Friendship Messages", sp_category.getItemAtPosition(0));
		// Category position 2 is sent as "3" in the results' extras.
		sp_category.setSelection(2);
		((Spinner) search.findViewById(R.id.sp_language)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) search.findViewById(R.id.et_keyword)).setText("friend");
		search.findViewById(R.id.btn_search).performClick();

		Intent results = shadowOf(home).getNextStartedActivity();
		assertEquals(MsgList.class.getName(), results.getComponent().getClassName());
		assertEquals("search", results.getStringExtra("itype"));
		CharSequence[] params = results.getCharSequenceArrayExtra("params");
		assertEquals("friend", params[0]);
		// The language extra is the second entry of the user lid, as set by the language spinner's
		// second position.
		assertEquals("" + new DBHelper(home).get_user_lid().get(1), params[1]);
		assertEquals("3", params[2]);

		// offline: the alert, and no fetch
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the search tile shows the connection alert instead of starting
		// the fetch.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.rl_search).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Internet connection required!"));
	}
}

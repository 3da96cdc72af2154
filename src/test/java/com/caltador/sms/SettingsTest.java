/*
 * Tests the Settings list, whose rows are opened by position in lv_set. Each pick made in a row's
 * dialog is stored through DBHelper and checked again by reopening that row. A dark-theme pick
 * restarts Settings with the new background. The second test walks the rows that leave Settings,
 * checking each started intent, and ends in AboutUs.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.caltador.latestnewsms.R;
import com.caltador.library.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, opened by the home's Settings tile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The home's Settings tile starts Settings, which Screens.open asserts and builds.
	 */
	private static Settings settings_screen() {
		SmsActivity home = Screens.home();
		home.findViewById(R.id.btn_settings).performClick();
		return Screens.open(home, Settings.class);
	}

	private static AlertDialog row(Settings settings, int position) {
		shadowOf((ListView) settings.findViewById(R.id.lv_set)).performItemClick(position);
		// Returns the latest dialog, which is the one this row opened. If a row opens none, an
		// older dialog would be returned.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void choices_are_stored_and_read_back() throws Exception {
		Settings settings = settings_screen();
		DBHelper dbh = new DBHelper(settings);
		// row, choice; then the stored sort, font size, font type and animation
		int[][] picks = { { 4, 6 }, { 5, 7 }, { 6, 2 }, { 7, 1 } };
		// The values build on each other: row 4, choice 6 sets sort 6 while the font size keeps
		// the first-run 16, and row 5, choice 7 then raises the size to 22.
		int[][] stored = { { 6, 16, 0, 1 }, { 6, 22, 0, 1 }, { 6, 22, 2, 1 }, { 6, 22, 2, 0 } };
		for (int i = 0; i < picks.length; i++) {
			shadowOf(row(settings, picks[i][0])).clickOnItem(picks[i][1]);
			assertEquals(stored[i][0], dbh.get_sort_type());
			assertEquals(stored[i][1], dbh.get_settings_font_size());
			assertEquals(stored[i][2], dbh.get_settings_font_type());
			assertEquals(stored[i][3], dbh.get_settings_animation());
			AlertDialog again = row(settings, picks[i][0]);
			// Reopening the row must show the stored value as its checked item.
			assertEquals(picks[i][1], again.getListView().getCheckedItemPosition());
			again.dismiss();
		}
		Screens.press(row(settings, 2), AlertDialog.BUTTON_NEGATIVE);
		// Row 2's negative button stores 0 for the native language, which the first run had set to
		// 1.
		assertEquals(0, dbh.get_native_lang());

		// the dark theme: Settings starts again and reads it
		shadowOf(row(settings, 3)).clickOnItem(1);
		// The dark-theme pick starts Settings again, and the new screen reads the stored theme.
		Settings dark = Screens.open(settings, Settings.class);
		assertEquals(1, dbh.get_theme());
		assertEquals(0xff000001, ((ColorDrawable) dark.findViewById(R.id.rootView).getBackground()).getColor());
	}

	@Test
	public void rows_in_order_open_the_store_the_forms_and_about() throws Exception {
		String[] opens = { "market://details?id=com.caltador.latestnewsms", "market://search?q=pub:Brightleaf+Apps",
				"suggestion", "bug_report" };
		// Rows 0 and 1 open store links, rows 9 and 10 start a screen with an itype extra, and row
		// 11 opens AboutUs. Each pass opens a fresh Settings from the home, which also checks that
		// it lists 12 rows.
		int[] rows = { 0, 1, 9, 10, 11 };
		SmsActivity home = Screens.home();
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(R.id.btn_settings).performClick();
			Settings settings = Screens.open(home, Settings.class);
			assertEquals(12, ((ListView) settings.findViewById(R.id.lv_set)).getAdapter().getCount());
			row(settings, rows[i]);
			// The last row opens AboutUs instead of a link or form, so it is checked separately
			// and ends the loop.
			if (i == 4) {
				AboutUs about = Screens.open(settings, AboutUs.class);
				about.findViewById(R.id.btn_about_back).performClick();
				assertTrue(about.isFinishing());
				break;
			}
			Intent next = shadowOf(settings).getNextStartedActivity();
			// Compares the data URI when the intent has one, or else the itype extra.
			assertEquals(opens[i], next.getData() != null ? next.getDataString() : next.getStringExtra("itype"));
		}
	}
}

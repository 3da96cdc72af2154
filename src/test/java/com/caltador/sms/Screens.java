/*
 * Helpers the screen tests share: build the home, follow the intent one screen started to the next
 * screen, press dialog buttons, poll while background work runs, and hold AsyncTask work.
 * Everything runs on the test thread, and the main looper is idled by hand, so posted results and
 * dialog callbacks show only after an idle.
 */
package com.caltador.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Moves through the older home's screens as the program does: each screen from the intent the one before started. */
class Screens {

	/** The home on a fresh install: the asset copied and the first-run set-up done. */
	static SmsActivity home() {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(SmsActivity.class).setup().get();
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Takes the intent the previous screen started, asserts its target class, then builds the
		// screen from that intent so its extras carry over.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Presses a dialog's button; the dialog hands the press on through the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while a background task works, until done holds (5 s at most). */
	static void until(Callable<Boolean> done) throws Exception {
		// 200 rounds of 25 ms give the 5 s limit. If done never holds, the loop ends quietly and
		// the caller's next assert fails.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Background tasks started from now on wait in the list until the test runs one, at the moment it picks. */
	static List<Runnable> hold_tasks() {
		List<Runnable> held = new ArrayList<>();
		// Replaces the executor ShadowPausedAsyncTask uses, so each task's runnable is only added
		// to the list until the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}
}

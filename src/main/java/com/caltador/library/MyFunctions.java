/*
 * Stateless static helpers: each method takes what it needs as arguments and keeps nothing between
 * calls. The view cleanup is the only recursive one, and the SMS counter the only arithmetic.
 */
package com.caltador.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.caltador.latestnewsms.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the com.caltador.sms screens.
 */
public class MyFunctions {

	public static boolean checkInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as offline.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * duration is Toast's: 0 short, 1 long.
	 */
	public static void display_toast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void load_help(Activity activity) {
		// Shows a dialog titled Help with the help string and an OK button that only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Help");
		builder.setMessage(R.string.help);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	/**
	 * Drops the drawables of the views under viewID of the given screen, so that once destroyed it
	 * lets them go. The callers catch what it throws.
	 */
	public static void unbindReferences(Activity activity, int viewID) {
		// Starts from the view with viewID; a missing view gives null, and unbind_view then throws
		// NullPointerException.
		unbind_view(activity.findViewById(viewID));
	}

	private static void unbind_view(View view) {
		// Clears the background's callback, empties an ImageView's drawable, then repeats for
		// every child, depth first.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++)
				unbind_view(vg.getChildAt(i));
		}
	}

	public static void goto_playstore(Activity activity) {
		// Opens the store page of this app's own package through a market URI; startActivity
		// throws ActivityNotFoundException when no app handles it.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	public static void goto_devstore(Activity activity) {
		// Opens a store search for the publisher's apps, with the same need for a market handler.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Brightleaf+Apps")));
	}

	/**
	 * Today as dd-MM-yyyy, the form of the stored ad settings date (default 00-00-0000).
	 */
	public static String current_date() {
		// Locale.US keeps the digits ASCII whatever the device language, so the string has the
		// stored form on any device.
		return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
	}

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * true when the text holds anything but letters and digits: the callers reject it then.
	 */
	public static boolean hasNonAlphaNumeric(String s) {
		// The empty string matches and gives false; a space or an accented letter gives true.
		return !s.matches("[A-Za-z0-9]*");
	}

	/**
	 * true when the name holds anything but letters, digits and dots: the caller rejects it then.
	 */
	public static boolean isInvalidProfileName(String pname) {
		// Like hasNonAlphaNumeric, but dots are allowed: a.b gives false, a_b gives true.
		return !pname.matches("[A-Za-z0-9.]*");
	}

	/**
	 * Number of SMS parts a text of this length takes: 160 characters in one, 153 in each part of
	 * a longer one.
	 */
	public static int calculate_sms_size(int length) {
		if (length <= 160)
			return 1;
		// Rounds length divided by 153 up: 161 gives 313 / 153 = 2, 306 gives 2, and 307 gives 459
		// / 153 = 3.
		return (length + 152) / 153;
	}
}

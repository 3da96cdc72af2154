/*
 * Shows a fixed about screen, locked to portrait and without a title bar, whose only control is a
 * back button that finishes the activity and returns to whichever screen opened it.
 */
package com.caltador.sms;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.caltador.latestnewsms.R;

/**
 * About screen, opened from the home menu and from Settings.
 */
public class AboutUs extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// API levels below Honeycomb have no Holo theme, so they get the older black theme
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			setTheme(android.R.style.Theme_Black);
		else
			setTheme(android.R.style.Theme_Holo);
		// A window feature has to be requested before setContentView, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		Button btn_back = (Button) findViewById(R.id.btn_about_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Starts crash reporting and the default Calligraphy font when the process starts, then serves as
 * a shared helper object for activities. It lazily builds one analytics tracker, caches the
 * settings read through SettingsDao, and keeps two integer codes in default shared preferences. It
 * loads and shows an interstitial ad and offers toast, clipboard, share, link and asset helpers.
 * The ad-shown and connectivity flags are static, so every caller in the process sees the same
 * values. Activities reach this object by casting the application context.
 */
package com.caltador.latestnewsms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import com.crashlytics.android.Crashlytics;
import com.caltador.latestnewsms.dao.SettingsDao;
import com.caltador.latestnewsms.helpers.DatabaseHelper;
import com.caltador.latestnewsms.utils.LogTagHelper;
import com.caltador.latestnewsms.models.SettingsModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppData extends Application {

    private static final String TAG = LogTagHelper.makeLogTag("AppData");

	private static AppData instance;

	/**
	 * Stays true for the life of the process once an ad has been displayed, which stops
	 * loadInterstitialAd from requesting more until resetAdState clears it.
	 */
	private static boolean adShown = false;
	private static boolean connected = false;
	/**
	 * Read once in onCreate from a boolean resource, so it reflects the configuration at process
	 * start.
	 */
	private static boolean tablet = false;

	private DatabaseHelper dbHelper;
	private SharedPreferences prefs;

	private Tracker tracker;
	private InterstitialAd interstitialAd;
	private SettingsModel settingsModel;
	
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        tablet = getResources().getBoolean(R.bool.tablet);

		dbHelper = DatabaseHelper.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Fabric.with(this, new Crashlytics());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/Roboto-Regular.ttf").setFontAttrId(R.attr.fontPath).build());

		// load the AsyncTask class early, on the main thread
		try {
			// Runs AsyncTask's static initialization now, on the main thread, instead of on
			// whichever thread first touches the class; any failure is swallowed.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {	}
    }

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 */
	synchronized public Tracker getTracker() {
		// Created on first use only, and the method is synchronized so two threads cannot each
		// build a tracker. Advertising-id collection is off and activity screens are tracked
		// automatically.
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
			tracker.enableAdvertisingIdCollection(false);
			tracker.enableAutoActivityTracking(true);
		}

		return tracker;
	}

	public void trackScreen(String screenName) {
		if (screenName != null) {
			// The screen name stays set on the shared tracker, so later hits sent through it carry
			// this name too. A null name sends nothing.
			getTracker().setScreenName(screenName);
			getTracker().send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	public void trackEvent(String category, String action, String label) {
		getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}
	
	public void trackEventValue(String category, String action, String label, int val) {
		getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(val).build());
	}

	//databases
	public SettingsModel loadSettings(boolean refresh) {
        // Reads the database only when nothing is cached or refresh is true. Otherwise it returns
        // the cached object, so callers share one instance.
        if (settingsModel == null || refresh) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			settingsModel = new SettingsDao(db).load();
        }

		return settingsModel;
	}
	
	public void saveSettings(SettingsModel settingsModel) {
		if (settingsModel != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
    
			new SettingsDao(db).save(settingsModel);
			// The cache is replaced after the write, so a later loadSettings(false) returns this
			// same object. A null model is ignored.
			this.settingsModel = settingsModel;
		}
	}

	//preferences
	public int getCategoryCode() {
		// Unset keys read as 0 here and as -2 for the alert code. Writes use apply, which commits
		// in the background.
		return prefs.getInt("category_code", 0);	
	}
	
	public void setCategoryCode(int categoryCode) {
		prefs.edit().putInt("category_code", categoryCode).apply();	
	}

    public int getAlertCode() {
        return prefs.getInt("alert_code", -2);
    }

    public void setAlertCode(int alertCode) {
        prefs.edit().putInt("alert_code", alertCode).apply();
    }

	//admob
	public void loadInterstitialAd(Activity activity) {
		// Once an ad has been shown, this does nothing. Otherwise each call builds a fresh ad
		// bound to the given activity, replacing any earlier one, and starts loading it. The
		// emulator and the listed device get test ads.
		if (!adShown) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("BB1B2B2C084B3748AC5859889AE316E0")
                    .build();

            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getString(R.string.admob_inter_intermediate));
			interstitialAd.setAdListener(new AdListener() {

			   @Override
			   public void onAdClosed() {
				   super.onAdClosed();
			   }
			});

			interstitialAd.loadAd(adRequest);
		}
	}
	
	public void showInterstitialAd() {
		// adShown is set only when interstitialAd.isLoaded() passes, and only then is show() called.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			adShown = true;
			interstitialAd.show();
		}
	}
	
	public void resetAdState() {
		// Clears both shared flags, drops the ad object and clears the static instance. After
		// this, loadInterstitialAd will request an ad again.
		adShown = false;
		connected = false;

		if (interstitialAd != null) {
			interstitialAd = null;
		}

		instance = null;
	}
	
	public void showToast(String str) {
		Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
		toast.show();
	}

    public void showToastResource(int resId) {
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(resId), Toast.LENGTH_SHORT);
        toast.show();
    }
	
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public void copyToClipboard(String text) {
        // Empty text shows the failure toast and copies nothing. A null argument throws
        // NullPointerException here.
        if (text.length() == 0) {
            showToastResource(R.string.t_copy_fail);
        } else {
            // Before Honeycomb only the older text clipboard API exists. Newer platforms get a
            // labelled plain-text ClipData.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(text);
                }
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Latest New SMS", text);

                if (clipboard != null && clip != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        }
	}
	
	public void shareText(Context ctx, int titleRes, String text) {
		// Copies the text and shows the copied toast before the chooser opens. The chooser title
		// comes from titleRes, and ctx starts the chooser activity.
		copyToClipboard(text);
        showToastResource(R.string.t_copied_share);

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		ctx.startActivity(Intent.createChooser(sendIntent, getResources().getString(titleRes)));
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public boolean checkConnected() {
		// The flag is only as current as the last setConnected call.
		if (!connected)
			showToast(getResources().getString(R.string.t_no_internet));
		return connected;
	}
	
	public void setConnected(boolean connected) {
		AppData.connected = connected;
	}
    
    public File getCacheDirectory() {
		return (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir());
	}
	
	public String formatCount(int count) {
		// Keeps leading digits and truncates rather than rounds, so 1,999 gives "1K", 45,678 gives
		// "45K" and 2,500,000 gives "2M". Negative counts fall into this first branch and print in
		// full.
		if (count < 1000) {
        	return Integer.toString(count);
        } else if (count >= 1000 && count < 10000) {
        	return Integer.toString(count).substring(0,1) + "K";
        } else if (count >= 10000 && count < 100000) {
        	return Integer.toString(count).substring(0,2) + "K";
        } else if (count >= 100000 && count < 1000000) {
        	return Integer.toString(count).substring(0,3) + "K";
        } else if (count >= 1000000 && count < 10000000) {
        	return Integer.toString(count).substring(0,1) + "M";
        } else {
        	return Integer.toString(count).substring(0,2) + "M";
        }
	}

    public String readAssetText(String asset) {
        String str = null;

        try {
            InputStream is = getAssets().open(asset);

            // Sizes the buffer from available(), reads it in one call and decodes with the
            // platform default charset. An IOException is logged and null is returned.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            str = new String(buffer);
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read text file", ex);
        }

        return str;
    }

	public void openAppStoreLink(String marketUrl, String browserUrl) {
		try {
			// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
			// context, not an activity. If no app handles the store URL, the browser URL is tried,
			// and if that also fails a toast is shown.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch(android.content.ActivityNotFoundException ex) {
            Log.e(TAG, "No compatible appstore found", ex);

			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (android.content.ActivityNotFoundException ex1) {
				showToastResource(R.string.t_appstore);
                Log.e(TAG, "No compatible browser found", ex1);
			}
		}


	}

	public void openBrowser(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch(android.content.ActivityNotFoundException ex) {
             Log.e(TAG, "No compatible browser found", ex);
		}
	}

    public boolean isPackageInstalled(String packageName) {
        try {
            // A successful lookup means the package is installed. NameNotFoundException maps to
            // false.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {}

        return false;
    }
	
}

/*
 * Receives push messages, turns the JSON in the message extra into a NotificationModel and posts
 * it as a system notification. A notification is shown only when its code is non-zero and differs
 * from the last code saved in default preferences. After posting, that code is saved, so a resend
 * with the same code is ignored. The action picks the tap target, any icon and picture are
 * downloaded synchronously through a shared image loader, and each shown notification is reported
 * as an analytics event.
 */
package com.caltador.latestnewsms.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.activity.MainActivity;
import com.caltador.latestnewsms.models.AppStoreModel;
import com.caltador.latestnewsms.models.NotificationModel;
import com.caltador.latestnewsms.utils.LogTagHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.DateFormat;

public class GCMIntentService extends GcmListenerService {
	
	private static final String TAG = LogTagHelper.makeLogTag(GCMIntentService.class);
	
	@Override
	public void onMessageReceived(String sender, Bundle data) {
		String message = data.getString("message");
		
        Log.d(TAG, "From: " + sender);
        Log.d(TAG, "Message: " + message);

        // Without a message extra nothing is shown, and the push is only logged.
        if (message != null) {
        	try {
        		// A new Gson is built for each message. A malformed payload throws
        		// JsonSyntaxException, which is caught below, so a bad push is logged and dropped.
        		Gson gson = new GsonBuilder().setDateFormat(DateFormat.LONG).create();
            	NotificationModel notification = gson.fromJson(message, NotificationModel.class);
            	showNotification(notification);
        	} catch(JsonSyntaxException e) {
        		Log.e(TAG, "Error while parsing notification", e);
        	}
        	
        }
	}
	
	private void showNotification(NotificationModel notification) {
		// Gson yields null for an empty message string, and processing ends here in that case.
		if (notification == null) return;
		// Skip notifications without a code and the one already shown
		if (notification.getCode() == 0 || notification.getCode() == getSavedNotificationCode()) return;
		
		//Create Intent
		Intent intent = null;
		// Action 0 opens MainActivity, with CLEAR_TOP clearing any activities above an existing
		// instance. An unknown action leaves intent null, so the notification gets no tap target.
		switch(notification.getAction()) {
			case NotificationModel.ACTION_OPEN_APP:
				intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;

			case NotificationModel.ACTION_OPEN_APP_STORE:
				intent = new Intent(Intent.ACTION_VIEW);
				
				// Store choice runs in order. If any of the three Play packages is installed, the
				// app URL opens. Otherwise the PACKAGE_AMAZON store is used, but only when the
				// notification carries its URL. In every other case the Play web URL opens.
				if (isPackageInstalled(AppStoreModel.PACKAGE_GOOGLE_PLAY_1) || 
						isPackageInstalled(AppStoreModel.PACKAGE_GOOGLE_PLAY_2) ||
						isPackageInstalled(AppStoreModel.PACKAGE_GOOGLE_PLAY_3)) {
					intent.setData(Uri.parse(notification.getGooglePlayAppUrl()));
				} else if (isPackageInstalled(AppStoreModel.PACKAGE_AMAZON) && notification.hasAmazonUrl()) {
					intent.setData(Uri.parse(notification.getAmazonAppUrl()));
				} else {
					intent.setData(Uri.parse(notification.getGooglePlayWebUrl()));
				}
				
				break;

			case NotificationModel.ACTION_OPEN_LINK:
				intent = new Intent(Intent.ACTION_VIEW);
				// The link target is read from the url_web_googleplay field.
				intent.setData(Uri.parse(notification.getGooglePlayWebUrl()));
				break;

			default:
				intent = null;
				break;
		}
		
		//Save image to cache
		Bitmap largeIcon = null;
		Bitmap bigPicture = null;
		// The loader is a process-wide singleton. It is configured once, on the first notification
		// with an image or icon, with a disk cache under getImageCacheDir, and later calls reuse
		// that setup.
		if (notification.hasImage() || notification.hasIcon()) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			    	.diskCache(new UnlimitedDiskCache(getImageCacheDir()))
			        .diskCacheSize(50*1024*1024)
			        .diskCacheFileCount(100)
			        .build();
				imageLoader.init(config);
			}
			
			// loadImageSync blocks until the image is fetched or found in the cache. A null result
			// leaves that part off the notification below. Note that hasIcon only checks for null,
			// while hasImage also needs more than one character.
			largeIcon = notification.hasIcon() ? imageLoader.loadImageSync(notification.getIconUrl()) : null;
			bigPicture = notification.hasImage() ? imageLoader.loadImageSync(notification.getImageUrl()) : null;
		}
		
		//Create Notification Builder
		int colorPrimary = getResources().getColor(R.color.primary);
		Uri ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setAutoCancel(true)
			.setColor(colorPrimary)
			.setSound(ringTone)
			.setContentTitle(notification.getTitle())
			.setContentText(notification.getDesc())
			.setPriority(Notification.PRIORITY_DEFAULT)
			.setSmallIcon(R.drawable.ic_notification);
		
		//Add large icon and big picture
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		
		// With a picture, the expanded view repeats the title and description as the big title and
		// summary.
		if (bigPicture != null) {
			builder.setStyle(
				new NotificationCompat.BigPictureStyle()
	            	.bigPicture(bigPicture)
	            	.setBigContentTitle(notification.getTitle())
	            	.setSummaryText(notification.getDesc()));
		}
		
		//Set Intent
        if (intent != null) {
        	// FLAG_ONE_SHOT lets the tap fire only once; target SDK 31 and up require FLAG_IMMUTABLE
        	// (or FLAG_MUTABLE). Every notification uses the same request code 55.
        	PendingIntent pendingIntent = PendingIntent.getActivity(this, 55, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        	builder.setContentIntent(pendingIntent);
        }
        
        //Notification Manager
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notif = builder.build();
        // The fixed id 127 makes each new notification replace the previous one in the tray rather
        // than stack. Afterwards the code is saved for the duplicate check. The analytics label
        // falls back to the link label for any action other than 0 or 1.
        notificationManager.notify(127, notif);
        
        //Save Notification
        saveNotificationCode(notification.getCode());
		
		//Log to Google Analytics
		getTracker().send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.ga_c_promotions))
			.setAction(getString(R.string.ga_a_notification))
			.setLabel(notification.getAction() == NotificationModel.ACTION_OPEN_APP ? getString(R.string.ga_l_app) :
				notification.getAction() == NotificationModel.ACTION_OPEN_APP_STORE ? getString(R.string.ga_l_appstore) :
					getString(R.string.ga_l_link))
			.setValue(notification.getCode()).build());
	}
	
	/**
	 * Turns getPackageInfo's NameNotFoundException, thrown for a package not on the device, into
	 * false.
	 */
	protected final boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }
	
	/**
	 * Prefers external cache storage and falls back to the internal cache when getExternalCacheDir
	 * returns null.
	 */
	public File getImageCacheDir() {
    	File cacheDir = getExternalCacheDir();
    	cacheDir = cacheDir != null ? getExternalCacheDir() : getCacheDir();
		return cacheDir;
    }
	
	/**
	 * Shares the notification_code key with saveNotificationCode. The default of 0 matches the
	 * value that showNotification already treats as having no code.
	 */
	private int getSavedNotificationCode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getInt("notification_code", 0);
	}
	
	private void saveNotificationCode(int code) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// apply writes to disk in the background but updates the in-memory preferences at once, so
		// the next message already sees the new code.
		prefs.edit().putInt("notification_code", code).apply();
	}
	
	/**
	 * Builds a new tracker from the app_tracker XML on every call, with advertising ID collection
	 * turned off.
	 */
	public synchronized Tracker getTracker() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		Tracker tracker = analytics.newTracker(R.xml.app_tracker);
		tracker.enableAdvertisingIdCollection(false);
		tracker.enableAutoActivityTracking(true);
		
        return tracker;
    }

}

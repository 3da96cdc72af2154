/*
 * Constants for app store handling: numeric store ids, the package names GCMIntentService checks
 * to decide which store link a notification opens, and fixed store URLs.
 */
package com.caltador.latestnewsms.models;

public class AppStoreModel {
	
	/**
	 * Sent as platform_id during registration, and equal in value to GOOGLE_PLAY.
	 */
	public static final int APP_STORE = 0;
	
	public static final int GOOGLE_PLAY = 0;
	public static final int AMAZON = 1;
	public static final int OPERA = 2;
	public static final int MOBANGO = 3;
	public static final int SAMSUNG = 4;
	public static final int LG = 5;
	public static final int GET_JAR = 6;
	public static final int ONE_MOBILE = 7;
	
	/**
	 * If any one of these three packages is installed, an ACTION_OPEN_APP_STORE notification opens
	 * the market app URL.
	 */
	public static final String PACKAGE_GOOGLE_PLAY_1 = "com.google.market";
	public static final String PACKAGE_GOOGLE_PLAY_2 = "com.android.vending";
	public static final String PACKAGE_GOOGLE_PLAY_3 = "com.google.android.feedback";
	public static final String PACKAGE_AMAZON = "com.amazon.venezia";
	
	public static final String APP_STORE_URL = "market://details?id=com.caltador.latestnewsms";
	public static final String WEB_STORE_URL = "http://play.google.com/store/apps/details?id=com.caltador.latestnewsms";
	public static final String DEV_APP_STORE_URL = "market://search?q=pub:SamplePublisher";
	public static final String DEV_WEB_STORE_URL = "http://play.google.com/store/search?q=pub:SamplePublisher";

}

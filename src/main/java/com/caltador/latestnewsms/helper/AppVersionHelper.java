/*
 * Reads versionName from the package manager for the context's own package.
 */
package com.caltador.latestnewsms.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version of the app, as its manifest names it.
 */
public class AppVersionHelper {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty string instead of an exception.
            return "";
        }
    }
}

// Stand-in for Google Play services' availability check: answers as a device that has Play services.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    public static final int SUCCESS = 0;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** Whether Play services are available: SUCCESS on this stand-in. */
    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    /** Whether the user could resolve the given error: nothing needs resolving on this stand-in. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}

// Stand-in for Google Analytics v4 (Tracker); hits are only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    /** Advertising id collection: nothing is collected here. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Automatic activity tracking: nothing is tracked here. */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    /** The screen name that later hits carry. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", "screen " + screenName + " hit " + hit);
    }
}

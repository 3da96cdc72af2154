// Stand-in for Google Analytics v4 (Tracker), under the member names the app calls; hits are only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    /** Advertising id collection: nothing is collected here. */
    public void a(boolean enabled) {
    }

    /** Automatic activity tracking: nothing is tracked here. */
    public void c(boolean enabled) {
    }

    /** The screen name that later hits carry. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", "screen " + screenName + " hit " + hit);
    }
}

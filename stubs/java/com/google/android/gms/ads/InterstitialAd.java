// Stand-in for Google Play services ads (InterstitialAd): loads at once and "shows" by counting; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private static int shownCount;

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shownCount++;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }

    /** How many interstitials this process has shown. */
    public static int getShownCount() {
        return shownCount;
    }
}

// Stand-in for Google Play services ads (AdListener): the ad stand-ins call it when a placeholder loads or closes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

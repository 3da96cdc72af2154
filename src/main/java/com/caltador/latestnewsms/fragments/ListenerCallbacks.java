/*
 * Hosts implement it, and fragments reach it by casting their context or activity.
 */
package com.caltador.latestnewsms.fragments;

/**
 * MiscActivity as its fragments see it: snacks and the banner.
 */
public interface ListenerCallbacks {

    boolean isAdEnabled();

    void showSnack(int message, int color, int duration);

    void dismissSnack();

    void showBannerIfNeeded();

    void onBannerClosed();
}

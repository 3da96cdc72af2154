/*
 * Lets the list and view fragments show snacks, reset the action bar, offer the banner and report
 * the end of a page.
 */
package com.caltador.latestnewsms.fragments;

/**
 * MessageActivity as its list and view fragments see it: snacks, the banner and the end of a page.
 */
public interface MessageViewListener {

    void setActionState(int message, int color, int duration);

    void resetActionBar();

    void maybeShowBanner();

    void onPageEnd();
}

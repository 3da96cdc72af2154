/*
 * Lets the category list drive its host's drawer, action bar state, action item and ads without
 * depending on the host's class.
 */
package com.caltador.latestnewsms.dialogs;

/**
 * MainActivity as its category list sees it: the drawer, the action bar's snacks and promoted action, and the ads.
 */
public interface DrawerCallback {

    boolean isDrawerOpen();

    void setActionState(int message, int color, int duration);

    void clearActionState();

    void setActionItem(int id);

    void setActionVisibility(int mode);

    void refreshAds();
}

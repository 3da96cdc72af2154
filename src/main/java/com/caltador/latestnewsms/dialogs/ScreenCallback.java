/*
 * Lets dialogs ask the host to refresh its categories and tell it when a menu closes.
 */
package com.caltador.latestnewsms.dialogs;

/**
 * MainActivity as its dialogs see it: the filter's choices refresh the category list.
 */
public interface ScreenCallback {

    void refreshCategory();

    void onMenuDismissed();
}

/*
 * Lets dialogs reload, clear, remove an item from, or set a state on the screen named by the
 * caller number.
 */
package com.caltador.latestnewsms.dialogs;

/**
 * Changes the content of a message screen; caller 1 is the list, 2 the message view.
 */
public interface ListCallback {

    void reloadContent(int caller);

    void clearContent(int caller);

    void removeItem(int position, int caller);

    void setItemState(int caller, int state);
}

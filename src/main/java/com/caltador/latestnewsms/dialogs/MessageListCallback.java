/*
 * Lets a dialog hand a stored message's fields to its host. The caller number picks the list or
 * the message view, and position is the index at which to insert or update.
 */
package com.caltador.latestnewsms.dialogs;

/**
 * Adds, inserts or updates a message in a message screen; caller 1 is the list, 2 the message view.
 */
public interface MessageListCallback {

    void addMessage(int dbId, String title, int contentId, String source, int category, String date,
                    String contribution, String content, int caller);

    void insertMessage(int dbId, String title, int contentId, String source, int category, String date,
                       String contribution, String content, int position, int caller);

    void updateMessage(int dbId, String title, int contentId, String source, int category, String date,
                       String contribution, String content, int position, int caller);
}

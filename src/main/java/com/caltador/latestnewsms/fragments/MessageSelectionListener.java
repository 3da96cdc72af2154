/*
 * A tap in the message list hands over the tapped position and the title to show.
 */
package com.caltador.latestnewsms.fragments;

/**
 * MessageActivity as its message list sees it: a tap opens the message at that position.
 */
public interface MessageSelectionListener {

    void openMessage(int position, String title);
}

package com.caltador.latestnewsms.dialogs;

/**
 * Types a host that shows messages (MessageActivity and MiscActivity); the hosts share no method.
 */
public interface MessageViewCallback {
}

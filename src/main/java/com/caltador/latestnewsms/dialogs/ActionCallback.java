package com.caltador.latestnewsms.dialogs;

/**
 * Types a host whose dialogs act on content (MessageActivity and MiscActivity); the hosts share no method.
 */
public interface ActionCallback {
}

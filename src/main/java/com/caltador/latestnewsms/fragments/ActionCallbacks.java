package com.caltador.latestnewsms.fragments;

/**
 * Types the host of ActionFragment (MainActivity, MessageActivity and MiscActivity); the hosts share no method.
 */
public interface ActionCallbacks {
}

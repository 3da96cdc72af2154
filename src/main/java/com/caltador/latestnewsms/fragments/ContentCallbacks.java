package com.caltador.latestnewsms.fragments;

/**
 * Types a host of content fragments (MainActivity and MiscActivity); the hosts share no method.
 */
public interface ContentCallbacks {
}

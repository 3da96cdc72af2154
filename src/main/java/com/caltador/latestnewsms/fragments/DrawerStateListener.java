/*
 * The single call through which the drawer fragment hands a chosen screen to its host.
 */
package com.caltador.latestnewsms.fragments;

/**
 * The host of NavigationDrawerFragment: a drawer item opens its screen (0 messages to 6 about); on a restore forceClose is true.
 */
public interface DrawerStateListener {

    void openScreen(int screen, boolean forceClose);
}

package com.caltador.latestnewsms.receivers;

/**
 * Told by ConnectivityReceiver whenever the network comes or goes.
 */
public interface ConnectivityListener {
}

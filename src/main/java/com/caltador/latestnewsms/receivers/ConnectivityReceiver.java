/*
 * Tracks whether the device has a connected network and stores the answer in AppData's connected
 * flag, from register until unregister.
 */
package com.caltador.latestnewsms.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caltador.latestnewsms.AppData;

/**
 * Keeps AppData's connected flag in step with the network while a screen has it registered.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final AppData appData;
    private ConnectivityListener listener;

    public ConnectivityReceiver(Context context) {
        // The application object must be an AppData, or this cast throws.
        appData = (AppData) context.getApplicationContext();
    }

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The platform answers a new registration with the current state; reading it here does
        // the same wherever that broadcast is not delivered.
        onReceive(context, null);
    }

    public void unregister(Context context) {
        // Must follow a register on the same context; the platform throws for a receiver that is
        // not registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never read, which lets register pass null. The state is read fresh each
        // time, and a missing ConnectivityManager or no active network counts as disconnected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        appData.setConnected(info != null && info.isConnected());
    }
}

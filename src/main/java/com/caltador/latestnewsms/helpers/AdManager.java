/*
 * Builds the intro ad address on the shared RequestManager base and sends ad requests through that
 * same RequestManager.
 */
package com.caltador.latestnewsms.helpers;

import android.content.Context;

import com.caltador.latestnewsms.helper.RequestManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Fetches the app's own ads (the intro ad) from the samplepublisher server.
 */
public class AdManager {

    private static AdManager instance;

    private final RequestManager requestManager;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so an activity passed in is not held.
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    private AdManager(Context context) {
        requestManager = RequestManager.getInstance(context);
    }

    public String getIntroAdUrl() {
        // The server base followed by intro_ad.
        return RequestManager.getBaseUrl() + "intro_ad";
    }

    public void sendRequest(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // Every request goes out as GET, whatever the url.
        requestManager.get(context, url, params, responseHandler);
    }
}

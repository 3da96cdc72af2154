/*
 * One shared pair of HTTP clients for the server's message API. get and post pick a client by the
 * calling thread and pass the request through unchanged.
 */
package com.caltador.latestnewsms.helper;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

/**
 * The HTTP client for the samplepublisher server. The system property api.server, when set,
 * points it at another origin.
 */
public class RequestManager {

    /**
     * Made lazily on first use; the context argument is not kept.
     */
    private static RequestManager instance;

    private final AsyncHttpClient asyncClient = new AsyncHttpClient();
    private final SyncHttpClient syncClient = new SyncHttpClient();

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public static String getBaseUrl() {
        // Endpoints are appended to the returned base, which ends in /messages/v3/:
        // message_feedback becomes the origin plus /messages/v3/message_feedback.
        return System.getProperty("api.server", "https://api.samplepublisher.example") + "/messages/v3/";
    }

    public void get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client().get(context, url, params, responseHandler);
    }

    public void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client().post(context, url, params, responseHandler);
    }

    /**
     * A service's worker thread ends with its work, so off the main thread a request runs to its
     * end on the calling thread.
     */
    private AsyncHttpClient client() {
        // On the main thread the async client returns at once and the handler runs later. Any
        // other thread gets the sync client, an AsyncHttpClient subclass, so both fit the return
        // type.
        return Looper.myLooper() == Looper.getMainLooper() ? asyncClient : syncClient;
    }
}

/*
 * Background worker that gets a GCM token for the configured sender id and posts it, with device
 * and app details, to the server's register endpoint. On a reply with status 1, the token, the
 * server-assigned device id and a zeroed retry count are saved in default preferences. The saved
 * device id is then sent with the next registration. A failure to fetch the token, or a failed
 * HTTP call, adds one to gcm_retry_count.
 */
package com.caltador.latestnewsms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.helper.AppVersionHelper;
import com.caltador.latestnewsms.helper.RequestManager;
import com.caltador.latestnewsms.models.AppStoreModel;
import com.caltador.latestnewsms.models.BaseResponse;
import com.caltador.latestnewsms.utils.LogTagHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class GCMRegistrationService extends IntentService {
	
	static final String TAG = LogTagHelper.makeLogTag(GCMRegistrationService.class);
	private static final String[] TOPICS = {"global"};
	private SharedPreferences prefs;
	
	public GCMRegistrationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// prefs must be set first, because sendRegistrationToServer and the response callbacks,
		// which run later, read this field.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			// getToken blocks on network I/O. That is allowed here because IntentService runs
			// onHandleIntent on a worker thread.
			String token = instanceID.getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i(TAG, "GCM Registration Token received");

			sendRegistrationToServer(token);
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			incrementRetryCount();
		}
	}
	
	private void sendRegistrationToServer(final String token) {
		RequestParams params = new RequestParams();
		params.put("platform_id", AppStoreModel.APP_STORE);
		// This is 0 until the server has assigned an id. After a successful registration it
		// carries the saved id.
		params.put("device_id", prefs.getInt("gcm_device_id", 0));
		params.put("reg_id", token);
		params.put("app_version", AppVersionHelper.getAppVersion(this));
		params.put("sdk_version", Build.VERSION.SDK_INT);
		// 2 = tablet, 1 = phone
		params.put("device_type", getResources().getBoolean(R.bool.tablet) ? 2 : 1);
		params.put("app_store", 0);

		// The handler's callbacks run after onHandleIntent has returned. parseResponse turns the
		// raw body into a BaseResponse for both callbacks and ignores the fail flag.
		BaseJsonHttpResponseHandler responseHandler = new BaseJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String message, Object response) {
				handleSuccess(statusCode, headers, message, (BaseResponse) response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String message, Object errorResponse) {
				handleFailure(statusCode, headers, error, message, (BaseResponse) errorResponse);
			}

			@Override
			protected Object parseResponse(String response, boolean fail) {
				return parseBaseResponse(response, fail);
			}

			public void handleSuccess(
					int statusCode, Header[] headers, String message, BaseResponse response) {
				// Only status 1 saves anything. Any other status neither saves nor counts a retry.
				if (response.getStatus() == 1) {
					// The server returns the assigned device id in the error field
					saveRegistration(token, Integer.parseInt(response.getError()));
					Log.i(TAG, "GCM : Registration details created");
				}
			}

			public void handleFailure(
					int statusCode, Header[] headers, Throwable error, String message, BaseResponse errorResponse) {
				Log.i(TAG, "GCM : Unable to create registration details");
				incrementRetryCount();
			}

			protected BaseResponse parseBaseResponse(String response, boolean fail) {
				Gson gson = new GsonBuilder().create();
				return gson.fromJson(response, BaseResponse.class);
			}
		};

		// The request is asynchronous, so this method returns before either callback runs.
		RequestManager.getInstance(this).post(this, RequestManager.getBaseUrl() + "register", params, responseHandler);
	}
	
	/**
	 * Saves the token and the server id together and resets the retry count. As a result,
	 * gcm_retry_count counts failures since the last success.
	 */
	final void saveRegistration(String token, int serverDeviceId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gcm_reg_id", token);
		editor.putInt("gcm_device_id", serverDeviceId);
		editor.putInt("gcm_retry_count", 0);
		editor.apply();
	}

	/**
	 * Example: a stored 2 becomes 3, and an absent key counts as 0 and becomes 1.
	 */
	final void incrementRetryCount() {
		int retryCount = prefs.getInt("gcm_retry_count", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("gcm_retry_count", retryCount + 1);
		editor.apply();
	}
	
	
}

/*
 * Collects a name, an email and a message. On the send button it posts them to the server's
 * app_feedback endpoint, together with device, build, screen and storage details. The outcome is
 * shown as a snack through the host's ListenerCallbacks, and a message that was sent clears its
 * field.
 */
package com.caltador.latestnewsms.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.helper.AppVersionHelper;
import com.caltador.latestnewsms.helper.RequestManager;
import com.caltador.latestnewsms.models.AppStoreModel;
import com.caltador.latestnewsms.models.BaseResponse;
import com.caltador.latestnewsms.models.DeviceModel;
import com.caltador.latestnewsms.utils.LogTagHelper;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * The feedback form. A message goes to the server with the details of the device it came from.
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {
    static final String TAG = LogTagHelper.makeLogTag("FeedbackFragment");

    private AppData appData;
    /**
     * Set in onAttach by an unguarded cast, so the host must implement ListenerCallbacks or
     * attaching throws ClassCastException. It is null after detach, which the reply handlers
     * check.
     */
    private ListenerCallbacks callbacks;

    private EditText name, email, message;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (ListenerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        // appData is set here, so onClick and onResume depend on the view having been created
        // first.
        appData = (AppData) getActivity().getApplicationContext();
        name = (EditText) v.findViewById(R.id.et_name);
        email = (EditText) v.findViewById(R.id.et_email);
        message = (EditText) v.findViewById(R.id.et_message);
        v.findViewById(R.id.btn_send).setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        appData.trackScreen(getString(R.string.TAG_FEEDBACK));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onClick(View v) {
        // Only the message is required; name and email may be blank and are then sent as empty
        // strings.
        String text = message.getText().toString().trim();
        if (text.isEmpty()) {
            callbacks.showSnack(R.string.t_feedback_empty, R.color.snack_alert, 0);
            return;
        }

        // Width and height are the current display's pixels, so they follow the orientation at
        // send time. For example, a 1080×1920 phone held sideways reports 1920 and 1080.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RequestParams params = new RequestParams();
        params.put("name", name.getText().toString().trim());
        params.put("email", email.getText().toString().trim());
        params.put("message", text);
        params.put(DeviceModel.KEY_NAME, Build.MANUFACTURER);
        params.put(DeviceModel.KEY_PRODUCT_MODEL, Build.MODEL);
        params.put(DeviceModel.KEY_CODE_NAME, Build.DEVICE);
        params.put(DeviceModel.KEY_APP_VERSION, AppVersionHelper.getAppVersion(appData));
        params.put(DeviceModel.KEY_OS_VERSION, Build.VERSION.RELEASE);
        params.put(DeviceModel.KEY_SDK_VERSION, Build.VERSION.SDK_INT);
        params.put(DeviceModel.KEY_BUILD_VERSION, Build.DISPLAY);
        params.put(DeviceModel.KEY_WIDTH, metrics.widthPixels);
        params.put(DeviceModel.KEY_HEIGHT, metrics.heightPixels);
        // 2 = tablet, 1 = phone, as the GCM registration sends it
        params.put(DeviceModel.KEY_LAYOUT, getResources().getBoolean(R.bool.tablet) ? 2 : 1);
        // The free space in bytes on the partition that holds the app's files directory, sent as a
        // long.
        params.put(DeviceModel.KEY_STORAGE, appData.getFilesDir().getFreeSpace());
        params.put(DeviceModel.KEY_APP_STORE, AppStoreModel.APP_STORE);

        // The fields go in a POST body, unlike the GET reads used for categories and messages.
        RequestManager.getInstance(appData).post(appData, RequestManager.getBaseUrl() + "app_feedback", params,
                new BaseJsonHttpResponseHandler<BaseResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJson, BaseResponse response) {
                        // The fragment may have been detached while the request ran; in that case
                        // nothing is shown.
                        if (callbacks == null) {
                            return;
                        }
                        // A reply that parses but has any status other than 1 counts as failed,
                        // just as a network error does.
                        if (response != null && response.getStatus() == 1) {
                            // The text is cleared only on confirmed success, so a failed send
                            // keeps it for another try; name and email are kept either way.
                            message.setText("");
                            callbacks.showSnack(R.string.t_feedback_sent, R.color.snack_done, 0);
                        } else {
                            callbacks.showSnack(R.string.t_feedback_failed, R.color.snack_alert, 0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String rawJson, BaseResponse response) {
                        Log.e(TAG, "Unable to send the feedback", error);
                        if (callbacks != null) {
                            callbacks.showSnack(R.string.t_feedback_failed, R.color.snack_alert, 0);
                        }
                    }

                    @Override
                    protected BaseResponse parseResponse(String rawJson, boolean isFailure) {
                        return new Gson().fromJson(rawJson, BaseResponse.class);
                    }
                });
    }
}

/*
 * Shows the app name and a version line filled from AppVersionHelper. Its two buttons open store
 * links through AppData: one for this app and one for the maker's other apps. The screen is
 * tracked each time the fragment resumes.
 */
package com.caltador.latestnewsms.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.helper.AppVersionHelper;
import com.caltador.latestnewsms.models.AppStoreModel;

/**
 * The app's name and version, and the links to its page and its maker's apps in the store.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

    private AppData appData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        // Kept in a field because onResume and onClick both use it, and neither is called before
        // the view exists.
        appData = (AppData) getActivity().getApplicationContext();
        ((TextView) v.findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        ((TextView) v.findViewById(R.id.tv_version)).setText(
                getString(R.string.about_version, AppVersionHelper.getAppVersion(appData)));
        v.findViewById(R.id.btn_rate).setOnClickListener(this);
        v.findViewById(R.id.btn_more_apps).setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        appData.trackScreen(getString(R.string.TAG_ABOUT));
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any click other than the rate button is the
        // more-apps button.
        if (v.getId() == R.id.btn_rate) {
            // Each call passes both a store link and a web link; AppData decides which one to
            // open.
            appData.openAppStoreLink(AppStoreModel.APP_STORE_URL, AppStoreModel.WEB_STORE_URL);
        } else {
            appData.openAppStoreLink(AppStoreModel.DEV_APP_STORE_URL, AppStoreModel.DEV_WEB_STORE_URL);
        }
    }
}

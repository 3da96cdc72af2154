/*
 * Builds a banner AdView in code, picks its ad unit from the banner_id argument and starts loading
 * it at once. Its pause, resume and destroy follow the fragment's own lifecycle. A closed ad is
 * passed on to a host that implements ListenerCallbacks.
 */
package com.caltador.latestnewsms.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltador.latestnewsms.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * A banner ad. The argument banner_id picks the ad unit: 1 the main screen, 2 the message
 * screens, 3 the other screens.
 */
public class BannerAdFragment extends Fragment {

    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the main screen's unit is used. A bundle without banner_id reads as 0
        // and also falls to the default case, so it gets the main unit as well.
        int bannerId = getArguments() != null ? getArguments().getInt("banner_id") : 1;

        // The view is made here rather than inflated, so adView is set only once onCreateView has
        // run; onPause, onResume and onDestroyView all rely on that.
        adView = new AdView(getActivity());
        switch (bannerId) {
            case 2:
                adView.setAdUnitId(getString(R.string.admob_banner_messages));
                break;
            case 3:
                adView.setAdUnitId(getString(R.string.admob_banner_misc));
                break;
            default:
                adView.setAdUnitId(getString(R.string.admob_banner_main));
                break;
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Only MiscActivity's fragments hear of a closed banner.
                if (getActivity() instanceof ListenerCallbacks) {
                    ((ListenerCallbacks) getActivity()).onBannerClosed();
                }
            }
        });
        // The request marks the emulator as a test device, so an emulator receives test ads rather
        // than live ones.
        adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());

        return adView;
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroyView() {
        // The AdView is destroyed with the view, not the fragment, matching its creation in
        // onCreateView, so a rebuilt view gets a fresh AdView.
        adView.destroy();
        super.onDestroyView();
    }
}

/*
 * Fills the settings screen's spinners and check boxes from the stored SettingsModel when the view
 * is made, and writes every control back into that model when the screen pauses. Spinner positions
 * are stored as they are, except text size: its position indexes settings_text_size_values, and
 * the size itself is what gets stored. The host activity must implement ListenerCallbacks, which
 * is asked on each resume to show the banner.
 */
package com.caltador.latestnewsms.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.models.SettingsModel;

/**
 * The display settings. They are saved when the screen is left; BaseActivity applies the theme
 * and the fullscreen mode to the next screen, and the message screens the text settings.
 */
public class SettingsFragment extends Fragment {

    private AppData appData;
    private ListenerCallbacks callbacks;

    private int[] textSizes;
    private Spinner theme, textSize, textAlign, textStyle, autoRead, defaultGroup;
    private CheckBox autoExpand, animation, navBar, images, fullscreen;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // ListenerCallbacks.
        callbacks = (ListenerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        appData = (AppData) getActivity().getApplicationContext();
        // The stored text size is a value from this array, not a spinner position.
        textSizes = getResources().getIntArray(R.array.settings_text_size_values);

        theme = (Spinner) v.findViewById(R.id.sp_theme);
        textSize = (Spinner) v.findViewById(R.id.sp_text_size);
        textAlign = (Spinner) v.findViewById(R.id.sp_text_align);
        textStyle = (Spinner) v.findViewById(R.id.sp_text_style);
        autoRead = (Spinner) v.findViewById(R.id.sp_auto_read);
        defaultGroup = (Spinner) v.findViewById(R.id.sp_default_group);
        autoExpand = (CheckBox) v.findViewById(R.id.cb_auto_expand);
        animation = (CheckBox) v.findViewById(R.id.cb_animation);
        navBar = (CheckBox) v.findViewById(R.id.cb_nav_bar);
        images = (CheckBox) v.findViewById(R.id.cb_images);
        fullscreen = (CheckBox) v.findViewById(R.id.cb_fullscreen);

        SettingsModel settings = appData.loadSettings(false);
        // These spinners store their position directly, so each spinner's entries must be in the
        // order of the stored codes.
        theme.setSelection(settings.getTheme());
        // a size that is not on the list shows as the default, 16
        textSize.setSelection(1);
        // The loop does not stop at a match, so with duplicate sizes the last one wins. A stored
        // size found at index 2 selects position 2.
        for (int i = 0; i < textSizes.length; i++) {
            if (textSizes[i] == settings.getTextSize()) {
                textSize.setSelection(i);
            }
        }
        textAlign.setSelection(settings.getTextAlign());
        textStyle.setSelection(settings.getTextStyle());
        autoRead.setSelection(settings.getAutoRead());
        defaultGroup.setSelection(settings.getDefaultGroup());
        autoExpand.setChecked(settings.isAutoExpandEnabled());
        // Animation is read by comparing it to ENABLED, the other boxes through boolean getters;
        // all of them are written back as ENABLED or DISABLED.
        animation.setChecked(settings.getAnimation() == SettingsModel.ENABLED);
        navBar.setChecked(settings.isNavBarEnabled());
        images.setChecked(settings.showImages());
        fullscreen.setChecked(settings.showFullscreen());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        appData.trackScreen(getString(R.string.TAG_SETTINGS));
        callbacks.showBannerIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, whether or not anything changed. The stored model is loaded, every
        // field shown here is overwritten, and the whole model is saved, so fields without a
        // control keep their stored values.
        SettingsModel settings = appData.loadSettings(false);
        settings.setTheme(theme.getSelectedItemPosition());
        // Maps the spinner position back to its size through textSizes.
        settings.setTextSize(textSizes[textSize.getSelectedItemPosition()]);
        settings.setTextAlign(textAlign.getSelectedItemPosition());
        settings.setTextStyle(textStyle.getSelectedItemPosition());
        settings.setAutoRead(autoRead.getSelectedItemPosition());
        settings.setDefaultGroup(defaultGroup.getSelectedItemPosition());
        settings.setAutoExpand(autoExpand.isChecked() ? SettingsModel.ENABLED : SettingsModel.DISABLED);
        settings.setAnimation(animation.isChecked() ? SettingsModel.ENABLED : SettingsModel.DISABLED);
        settings.setNavBar(navBar.isChecked() ? SettingsModel.ENABLED : SettingsModel.DISABLED);
        settings.setLoadImages(images.isChecked() ? SettingsModel.ENABLED : SettingsModel.DISABLED);
        settings.setFullscreenMode(fullscreen.isChecked() ? SettingsModel.ENABLED : SettingsModel.DISABLED);
        appData.saveSettings(settings);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the detached fragment keeps no reference to the activity.
        callbacks = null;
    }
}

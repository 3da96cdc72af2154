package com.caltador.latestnewsms.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.models.SettingsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterDialogFragmentTest {

    /** Stands for MainActivity, the host of the category list that the filter refreshes. */
    public static class Host extends AppCompatActivity implements ScreenCallback {
        int refreshed;
        int dismissed;

        @Override
        public void refreshCategory() {
            refreshed++;
        }

        @Override
        public void onMenuDismissed() {
            dismissed++;
        }
    }

    @Test
    public void choicesAreSavedAndTheHostRefreshes() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FilterDialogFragment filter = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putString("last_screen", host.getString(R.string.TAG_CATEGORY));
        filter.setArguments(args);
        filter.show(host.getSupportFragmentManager(), host.getString(R.string.TAG_D_FILTER));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) filter.getDialog();
        LinearLayout languages = dialog.findViewById(R.id.ll_languages);
        // the defaults: languages 1 and 3, family filter on
        assertTrue(((CheckBox) languages.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) languages.getChildAt(2)).isChecked());
        ((CheckBox) languages.getChildAt(0)).setChecked(false);
        ((CheckBox) languages.getChildAt(1)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_family_filter)).setChecked(false);
        ((Spinner) dialog.findViewById(R.id.sp_purity)).setSelection(0);
        ((Spinner) dialog.findViewById(R.id.sp_sort)).setSelection(6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsModel saved = ((AppData) host.getApplication()).loadSettings(true);
        assertEquals("2-3", saved.getLanguage());
        assertEquals(SettingsModel.NSFW, saved.getFamilyFilter());
        assertEquals(0, saved.getPurity());
        assertEquals(6, saved.getSort());
        assertEquals(1, host.refreshed);
        assertEquals(1, host.dismissed);
    }
}

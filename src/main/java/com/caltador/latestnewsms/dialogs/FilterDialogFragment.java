/*
 * Builds a dialog from the stored settings with one checkbox per language, a family-filter box,
 * and purity and sort spinners. The positive button saves those four choices and asks a
 * ScreenCallback host to refresh its categories. Each dismissal, whether after saving or
 * cancelling, restores the previous screen's tracking name and tells the host the menu closed.
 */
package com.caltador.latestnewsms.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.models.SettingsModel;

import java.util.Arrays;
import java.util.List;

/**
 * Chooses what the server sends: the languages, the family filter, the purity and the sort
 * order. Saving keeps them in the settings and has the host refresh its categories.
 */
public class FilterDialogFragment extends DialogFragment {

    private AppData appData;
    /**
     * The screen name from the "last_screen" argument; it is null when no arguments were given.
     */
    private String lastScreen;

    private CheckBox[] languageBoxes;
    private int[] languageIds;
    private CheckBox familyFilter;
    private Spinner purity;
    private Spinner sort;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        appData = (AppData) getActivity().getApplicationContext();
        lastScreen = getArguments() != null ? getArguments().getString("last_screen") : null;

        SettingsModel settings = appData.loadSettings(false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter, null);

        // one box a language, checked when the stored "-"-joined ids hold it
        List<String> chosen = Arrays.asList(settings.getLanguage().split("-"));
        String[] names = getResources().getStringArray(R.array.filter_language_names);
        // Names and ids must be the same length and in the same order, because index i of one is
        // paired with index i of the other when building and when saving.
        languageIds = getResources().getIntArray(R.array.filter_language_ids);
        languageBoxes = new CheckBox[names.length];
        LinearLayout languages = (LinearLayout) view.findViewById(R.id.ll_languages);
        for (int i = 0; i < names.length; i++) {
            languageBoxes[i] = new CheckBox(getActivity());
            languageBoxes[i].setText(names[i]);
            languageBoxes[i].setChecked(chosen.contains(Integer.toString(languageIds[i])));
            languages.addView(languageBoxes[i]);
        }

        familyFilter = (CheckBox) view.findViewById(R.id.cb_family_filter);
        // A checked box means SFW; an unchecked box is saved as NSFW.
        familyFilter.setChecked(settings.getFamilyFilter() == SettingsModel.SFW);
        purity = (Spinner) view.findViewById(R.id.sp_purity);
        // Spinner positions are used directly as the stored values, so each spinner's entries must
        // be in the order of those values.
        purity.setSelection(settings.getPurity());
        sort = (Spinner) view.findViewById(R.id.sp_sort);
        sort.setSelection(settings.getSort());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_filter_pref)
                .setView(view)
                .setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveFilter();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        appData.trackScreen(getString(R.string.TAG_D_FILTER));
    }

    private void saveFilter() {
        StringBuilder language = new StringBuilder();
        for (int i = 0; i < languageBoxes.length; i++) {
            if (languageBoxes[i].isChecked()) {
                // Joins the checked ids with "-"; for example, checking ids 1 and 3 gives "1-3".
                // With no box checked the stored language is an empty string.
                language.append(language.length() == 0 ? "" : "-").append(languageIds[i]);
            }
        }

        // Loaded again at save time, so only these four fields change and every other setting
        // keeps its stored value.
        SettingsModel settings = appData.loadSettings(false);
        settings.setLanguage(language.toString());
        settings.setFamilyFilter(familyFilter.isChecked() ? SettingsModel.SFW : SettingsModel.NSFW);
        settings.setPurity(purity.getSelectedItemPosition());
        settings.setSort(sort.getSelectedItemPosition());
        appData.saveSettings(settings);

        // Runs from the positive button, before the dialog is dismissed, so the host refreshes
        // before onMenuDismissed is called.
        if (getActivity() instanceof ScreenCallback) {
            ((ScreenCallback) getActivity()).refreshCategory();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // the screen under the dialog is the one on view again
        appData.trackScreen(lastScreen);
        // Called on every dismissal, including cancel.
        if (getActivity() instanceof ScreenCallback) {
            ((ScreenCallback) getActivity()).onMenuDismissed();
        }
    }
}

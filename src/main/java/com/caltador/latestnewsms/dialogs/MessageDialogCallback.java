/*
 * Shows a title and content editor and, on save, stores the message through MessageDao and passes
 * the same fields to a MessageListCallback host. The fields are read in onCreateDialog and must be
 * supplied as arguments. The new row id becomes the message's dbId. Each dismissal restores the
 * tracking name of the screen underneath.
 */
package com.caltador.latestnewsms.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.dao.MessageDao;
import com.caltador.latestnewsms.helpers.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes a message of the user's own. dialog_mode 0 starts from the given content (text shared into
 * the app); the message is kept on the device and the screen that callback_mode names (1 the list,
 * 2 the message view) is given it.
 */
public class MessageDialogCallback extends DialogFragment {

    private AppData appData;
    private String lastScreen;
    private int dialogMode;
    private int callbackMode;

    private EditText titleText;
    private EditText contentText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        appData = (AppData) getActivity().getApplicationContext();
        Bundle args = getArguments();
        // Arguments are required: without them getArguments returns null and this line throws.
        lastScreen = args.getString("last_screen");
        dialogMode = args.getInt("dialog_mode");
        callbackMode = args.getInt("callback_mode");

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_my_message, null);
        titleText = (EditText) view.findViewById(R.id.et_title);
        contentText = (EditText) view.findViewById(R.id.et_content);
        // Any other mode starts with empty fields.
        if (dialogMode == 0) {
            contentText.setText(args.getString("content"));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_my_message)
                .setView(view)
                .setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        appData.trackScreen(getString(R.string.TAG_D_CREATE_MY_MSG));
    }

    private void save() {
        String title = titleText.getText().toString().trim();
        String content = contentText.getText().toString().trim();
        // Only the trimmed content is required; an empty title is saved as is. After the toast the
        // dialog still closes and nothing is stored.
        if (content.length() == 0) {
            appData.showToastResource(R.string.t_empty_message);
            return;
        }
        // A US locale keeps ASCII digits in the date whatever the device's locale is.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        MessageDao dao = new MessageDao(DatabaseHelper.getInstance(appData).getWritableDatabase());
        // The row id is narrowed to int for the callback. A failed insert passes -1 on.
        int dbId = (int) dao.addMyMessage(title, 0, null, 0, date, null, content);
        // The host receives the stored values, with contentId and category 0 and source and
        // contribution null, and callbackMode picks the screen that adds the message.
        if (getActivity() instanceof MessageListCallback) {
            ((MessageListCallback) getActivity()).addMessage(dbId, title, 0, null, 0, date, null, content, callbackMode);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // the screen under the dialog is the one on view again
        appData.trackScreen(lastScreen);
    }
}

/*
 * Shows a one-button alert whose title, message and button text come from the bundle built by
 * prepareArgs. onCreate copies them into fields, and onCreateDialog builds the dialog from those
 * fields. The button reports RESULT_OK and a cancel reports RESULT_CANCELED, each followed by
 * finish, which BaseDialogFragment passes to a hosting container activity or otherwise turns into
 * a dismiss.
 */
package com.dravera.android.androidframework.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Диалог с сообщением и одной кнопкой.
 */
public class AppAlertDialogFragment extends BaseDialogFragment {

    public static final String EXTRA_DIALOG_TITLE = "dialog_title";

    public static final String EXTRA_DIALOG_MESSAGE = "dialog_message";

    public static final String EXTRA_BUTTON_TITLE = "dialog_button";

    private String mDialogTitle;

    private String mDialogMessage;

    private String mButtonTitle;

    /**
     * The title, message and button text go into the arguments bundle and are read back in
     * onCreate.
     */
    public static Bundle prepareArgs(String title, String message, String buttonTitle) {
        Bundle args = new Bundle();

        args.putString(EXTRA_DIALOG_TITLE, title);

        args.putString(EXTRA_DIALOG_MESSAGE, message);

        args.putString(EXTRA_BUTTON_TITLE, buttonTitle);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is read without a null check, so the fragment has to be created with a
        // bundle such as the one from prepareArgs; DialogContainerActivity sets it from its launch
        // intent.
        Bundle args = getArguments();

        mDialogTitle = args.getString(EXTRA_DIALOG_TITLE);

        mDialogMessage = args.getString(EXTRA_DIALOG_MESSAGE);

        mButtonTitle = args.getString(EXTRA_BUTTON_TITLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreateDialog runs after onCreate, so the three fields are already filled when the
        // builder reads them.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(mDialogTitle)
                .setMessage(mDialogMessage)
                .setPositiveButton(mButtonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is set before finish so that the container holds it when it
                        // closes.
                        setResult(Activity.RESULT_OK, null);

                        finish();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        setResult(Activity.RESULT_CANCELED, null);

        finish();
    }
}

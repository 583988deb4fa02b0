/*
 * Shows a progress dialog whose title, message and negative-button label come from the fragment
 * arguments. prepareArgs builds those arguments, and onCreate copies them into fields that
 * onCreateDialog later reads. Pressing the button cancels the dialog, so onCancel runs, reports
 * RESULT_CODE_CANCELLED with no data and finishes. Touches outside the dialog do not close it, and
 * handleBackPress consumes back presses.
 */
package com.dravera.android.androidframework.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Диалог загрузки.
 */
public class AppProgressDialogFragment extends BaseDialogFragment {

    /**
     * The result code sent from onCancel, here -1.
     */
    public static final int RESULT_CODE_CANCELLED = -1;

    public static final String EXTRA_DIALOG_TITLE = "dialog_title";

    public static final String EXTRA_DIALOG_MESSAGE = "dialog_message";

    public static final String EXTRA_BUTTON_TITLE = "dialog_button";

    private String mDialogTitle;

    private String mDialogMessage;

    private String mButtonTitle;

    public static Bundle prepareArgs(String title, String message, String buttonTitle) {
        Bundle args = new Bundle();

        args.putString(EXTRA_DIALOG_TITLE, title);

        args.putString(EXTRA_DIALOG_MESSAGE, message);

        args.putString(EXTRA_BUTTON_TITLE, buttonTitle);

        return args;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        setResult(RESULT_CODE_CANCELLED, null);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null, so the fragment has to be given a Bundle such as the
        // one from prepareArgs before it is created.
        Bundle args = getArguments();

        mDialogTitle = args.getString(EXTRA_DIALOG_TITLE);

        mDialogMessage = args.getString(EXTRA_DIALOG_MESSAGE);

        mButtonTitle = args.getString(EXTRA_BUTTON_TITLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        dialog.setTitle(mDialogTitle);

        dialog.setMessage(mDialogMessage);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // cancel() rather than dismiss() is used so that onCancel fires and the cancelled
                // result is reported.
                d.cancel();
            }
        });

        // With outside touches ignored and back handled elsewhere, the negative button is the
        // user's way to cancel.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public boolean handleBackPress() {

        return true;
    }

}

package com.dravera.android.androidframework.ui.base;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Базовый диалог.
 * Shown on its own by DialogContainerActivity: the result and finish go to that container, so
 * closing the dialog also closes the container and hands the result to whoever started it.
 */
public class BaseDialogFragment extends DialogFragment implements FragmentContainerCallbacks {

    /**
     * Передать результат контейнеру.
     */
    @Override
    public void setResult(int result, Intent data) {
        FragmentActivity activity = getActivity();

        if (activity instanceof FragmentContainerCallbacks) {
            ((FragmentContainerCallbacks) activity).setResult(result, data);
        }
    }

    /**
     * Закрыть диалог вместе с контейнером; outside a container only the dialog is dismissed.
     */
    @Override
    public void finish() {
        FragmentActivity activity = getActivity();

        if (activity instanceof FragmentContainerCallbacks) {
            ((FragmentContainerCallbacks) activity).finish();
        } else if (activity != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * False means the dialog does not consume the back press; subclasses return true to take it
     * over.
     */
    public boolean handleBackPress() {
        return false;
    }
}

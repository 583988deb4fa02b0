/*
 * Fragment base class with alert and toast helpers. Each displayAlert overload turns resource ids
 * into strings, builds arguments with a "yes" button label and passes them to
 * displayAlertDialogImpl. That method launches DialogContainerActivity hosting
 * AppAlertDialogFragment. Each toast overload does nothing unless the fragment is visible, and
 * handleBackPress returns false by default.
 */
package com.dravera.android.androidframework.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Базовый фрагмент с общими нуждами фрагментов.
 */
public class BaseFragment extends Fragment {
    public void displayAlert(int title, int message) {
        displayAlert(getString(title), getString(message));
    }

    public void displayAlertDialogImpl(Bundle args) {
        // getActivity() is used as the context, so this needs the fragment to be attached.
        Intent intent = DialogContainerActivity.prepareDialogLaunchIntent(getActivity(), AppAlertDialogFragment.class.getName(), args);
        startActivity(intent);
    }

    public void displayAlert(String title, String message) {
        Bundle args = AppAlertDialogFragment.prepareArgs(title, message, getString(android.R.string.yes));
        displayAlertDialogImpl(args);
    }

    public void displayAlert(int title, String message) {
        String buttonTitle = getString(android.R.string.yes);
        Bundle args = AppAlertDialogFragment.prepareArgs(getString(title), message, buttonTitle);
        displayAlertDialogImpl(args);
    }

    public void showToast(final int text) {
        // A toast requested while the fragment is hidden is dropped, not queued.
        if (!isVisible()) {
            return;
        }

        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(final String text) {
        if (!isVisible()) {
            return;
        }

        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(final int text, int length) {
        if (!isVisible()) {
            return;
        }

        // The visibility check above also means the fragment is attached, so getActivity() has an
        // activity to use as the Toast context.
        Toast.makeText(getActivity(), text, length).show();
    }

    public void showToast(final String text, int length) {
        if (!isVisible()) {
            return;
        }

        Toast.makeText(getActivity(), text, length).show();
    }

    public boolean handleBackPress() {
        // The default reports the back press as not handled; subclasses such as
        // AppProgressDialogFragment return true.
        return false;
    }
}

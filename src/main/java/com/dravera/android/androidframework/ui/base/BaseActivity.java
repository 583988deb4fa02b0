/*
 * Base activity with shared helpers for navigation, alerts, toasts and a single blocking progress
 * dialog. Alerts are shown by launching DialogContainerActivity with the AppAlertDialogFragment
 * class name and arguments from prepareArgs. mProgressDialog holds the progress dialog.
 * updateMessage creates and shows it on first use, or only changes its text if it is already
 * there. hideProgress dismisses it and clears the field, and onDestroy cancels it if it is still
 * showing.
 */
package com.dravera.android.androidframework.ui.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.common.base.Supplier;
import com.dravera.android.androidframework.R;

/**
 * AC с методами, которые наиболее жизненны.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The extra key under which goToNextForResult stores the caller's Bundle.
     */
    public static final String BUNDLE = "bundle_";

    private ProgressDialog mProgressDialog;

    public void displayAlert(String title, String message) {
        // The single alert button is labelled with the platform's "yes" string.
        Bundle args = AppAlertDialogFragment.prepareArgs(title, message, getString(android.R.string.yes));

        Intent intent = DialogContainerActivity.prepareDialogLaunchIntent(this, AppAlertDialogFragment.class.getName(), args);

        startActivity(intent);
    }

    public void displayError(String message) {
        displayAlert(getString(R.string.error), message);
    }

    /**
     * Returns the fragment with that tag from the support fragment manager, or one built by the
     * factory; a newly built fragment is not added to the manager here.
     */
    public <T extends Fragment> Fragment getOrCreateFragment(String fragmentTag, Supplier<T> factory) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = factory.get();
        }

        return fragment;
    }

    public void goToNext(Class<?> cls) {
        Intent intent = new Intent(this, cls);

        startActivity(intent);
    }

    public void goToNextAndFinish(Class<?> cls) {
        goToNext(cls);

        // The next activity is started before this one finishes, so the user moves forward with no
        // back entry to this screen.
        finish();
    }

    public void goToNextForResult(Class<?> cls, int command) {
        Intent intent = new Intent(this, cls);

        startActivityForResult(intent, command);
    }

    public boolean hasFragment(String fragmentTag) {
        return getSupportFragmentManager().findFragmentByTag(fragmentTag) != null;
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field lets the next updateMessage build and show a new dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a dialog that is still showing is cancelled; the field is not cleared.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    public void restart() {
        // The restart reuses the original intent, so its extras are delivered again.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public void sendResult(int result, Intent intent) {
        setResult(result, intent);
        finish();
    }

    public void showToast(final int text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void updateMessage(String message) {
        // A null field means no dialog has been shown since the last hideProgress, so one is
        // created and shown; otherwise only its text changes.
        if (mProgressDialog == null) {
            loading(message);
        } else {
            mProgressDialog.setMessage(message);
        }
    }

    private void loading(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mProgressDialog.setMessage(message);
        // Not cancelable by back or outside touch, so only hideProgress or onDestroy take it away.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.show();
    }

    public void goToNextForResult(Class<?> cls, int command, Bundle bundle) {
        Intent intent = new Intent(this, cls);

        // The whole Bundle is nested as one extra, so the receiver reads it with
        // getBundleExtra(BUNDLE).
        intent.putExtra(BUNDLE, bundle);

        startActivityForResult(intent, command);
    }

    public void showToast(final int text, int length) {
        Toast.makeText(this, text, length).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}

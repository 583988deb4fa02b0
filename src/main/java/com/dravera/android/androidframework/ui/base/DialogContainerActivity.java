package com.dravera.android.androidframework.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Активити-контейнер для показа диалога.
 * Started with prepareDialogLaunchIntent; it creates the named dialog fragment with the given
 * arguments and shows it. The dialog sets the result and finishes this activity through
 * FragmentContainerCallbacks.
 */
public class DialogContainerActivity extends BaseActivity implements FragmentContainerCallbacks {

    public static final String EXTRA_FRAGMENT_CLASS_NAME = "fragment_class_name";

    public static final String EXTRA_FRAGMENT_ARGS = "fragment_args";

    private static final String DIALOG_TAG = "dialog_container_dialog";

    public static Intent prepareDialogLaunchIntent(Context context, String fragmentClassName, Bundle args) {
        Intent intent = new Intent(context, DialogContainerActivity.class);

        intent.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentClassName);

        intent.putExtra(EXTRA_FRAGMENT_ARGS, args);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the dialog itself.
        if (savedInstanceState == null) {
            String fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS_NAME);

            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragmentClassName);

            fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));

            ((DialogFragment) fragment).show(getSupportFragmentManager(), DIALOG_TAG);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);

        if (fragment instanceof BaseDialogFragment && ((BaseDialogFragment) fragment).handleBackPress()) {
            return;
        }

        super.onBackPressed();
    }
}

/*
 * Lets the user change a password by checking three text fields when the apply button is pressed.
 * The checks run in order: old not empty, new not empty, old equal to the stored credential unless
 * that is empty, and new equal to its repeat; the first failure shows a message dialog. When every
 * check passes, the old and new passwords are packed into a ChangePasswordInfo and handed to
 * TrinketStateService2 as a command intent, and the fragment pops itself off the back stack.
 * onCreateView must run first, since it binds the fields, loads the credential and reconfigures
 * the activity's toolbar and drawer. In demo mode no check runs and a demo dialog is shown
 * instead.
 */
package ru.priridex.cesar.home.ui.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.model.request.ChangePasswordInfo;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.view.DialogFactory;

public class ChangePasswordFragment extends Fragment implements DialogInterface.OnClickListener {

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText checkNewPasswordField;
    /**
     * Credential from the preferences service, loaded in onCreateView and read again on every
     * apply press.
     */
    private Credential credential;

    /**
     * Takes no arguments; everything the screen needs is read from the activity and preferences
     * when the view is built.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        return fragment;
    }

    /**
     * Copies only the old and new fields; the confirmation field is not sent, because
     * applyClickListener checks that it equals the new password before calling this.
     */
    private ChangePasswordInfo buildChangePasswordInfo() {
        ChangePasswordInfo changePasswordInfo = new ChangePasswordInfo();
        changePasswordInfo.setOldPassword(oldPasswordField.getText().toString());
        changePasswordInfo.setNewPassword(newPasswordField.getText().toString());
        return changePasswordInfo;
    }

    /**
     * Fits the activity's shared toolbar to this screen: hides the update and arrow icons, sets
     * the title, turns off the drawer indicator, locks the drawer closed and shows a back area
     * that calls the activity's onBackPressed. The cast needs the host to be MainTabScreen,
     * otherwise it throws ClassCastException.
     */
    private void setupToolbar() {
        final Toolbar mainToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView update = mainToolbar.findViewById(R.id.updateIcon);
        update.setVisibility(View.INVISIBLE);
        TextView toolbarTitle = mainToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.change_password));

        MainTabScreen mainTabActivity = (MainTabScreen) requireActivity();
        mainTabActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
        DrawerLayout drawerLayout = mainTabActivity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LinearLayout backIconTouch = mainToolbar.findViewById(R.id.backIconTouch);
        backIconTouch.setVisibility(View.VISIBLE);
        backIconTouch.setOnClickListener(v -> mainTabActivity.onBackPressed());

        ImageView arrowIcon = mainToolbar.findViewById(R.id.toolbar_arrow_icon);
        arrowIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_password_fragment, container, false);
        oldPasswordField = view.findViewById(R.id.etOldPassword);
        newPasswordField = view.findViewById(R.id.etNewPassword);
        checkNewPasswordField = view.findViewById(R.id.etCheckNewPassword);
        oldPasswordField.setNextFocusDownId(newPasswordField.getId());
        newPasswordField.setNextFocusDownId(checkNewPasswordField.getId());
        // The last field names itself as its next-focus target, so moving focus down from it stays
        // on the confirmation field.
        checkNewPasswordField.setNextFocusDownId(R.id.etCheckNewPassword);
        credential = DataProvider.getInstance(getActivity()).createPreferencesService(getActivity()).getCredential();

        View applyBtn = view.findViewById(R.id.btnApplyChangePassword);
        applyBtn.setOnClickListener(applyClickListener);
        setupToolbar();
        return view;
    }

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MyApp.isDemo()) {
                new NotifyUtils(getActivity()).createDemoDialog(getActivity());
            }
            else {
                // Read again before validating, so the old-password comparison uses a credential
                // saved after the view was created.
                credential = DataProvider.getInstance(getActivity()).createPreferencesService(getActivity()).getCredential();

                if (oldPasswordField.getText().toString().length() == 0) {
                    Dialog dialog = DialogFactory.createMessageDialogFromResId(getActivity(), R.string.cps_empty_old_pass);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                else if (newPasswordField.getText().toString().length() == 0) {
                    Dialog dialog = DialogFactory.createMessageDialogFromResId(getActivity(), R.string.cps_empty_new_pass);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                else if (!credential.getPassword().equals("") && !credential.getPassword().equals(oldPasswordField.getText().toString())) {
                    Dialog dialog = DialogFactory.createMessageDialog(getActivity(), getActivity().getString(R.string.bad_old_password));
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                else if (!newPasswordField.getText().toString().equals(checkNewPasswordField.getText().toString())) {
                    Dialog dialog = DialogFactory.createMessageDialogFromResId(getActivity(), R.string.cps_different_pass);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                else {
                    // The command travels as string-keyed extras, with the command type as the
                    // enum constant's string form. ChangePasswordInfo can go in as an extra only
                    // because it is a Parcelable or Serializable type.
                    ChangePasswordInfo changePasswordInfo = buildChangePasswordInfo();
                    Intent intent = new Intent(getActivity(), TrinketStateService2.class);
                    intent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
                    intent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CHANGEPASSWORD.toString());
                    intent.putExtra("CHANGE_PASSWORD_INFO_EXTRA", changePasswordInfo);
                    TrinketStateService2.enqueueWorking(v.getContext(), intent);
                    // The screen closes right after the command is queued and does not wait for
                    // its result.
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack();
                }
            }
        }
    };

    /**
     * Needed by DialogInterface.OnClickListener; clicks on dialog buttons are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}

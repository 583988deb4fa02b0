/*
 * Checks an old, new and confirmation password form and, once every check passes, hands the change
 * to a background service. onCreateView inflates the layout, finds the three fields, sets their
 * focus order, loads the stored credential and attaches the apply listener. On each tap the
 * listener reloads the credential and runs its checks in a fixed order, stopping at the first
 * failure with a message dialog. When all checks pass it builds a ChangePasswordInfo through
 * collectPasswordInfo, queues it as a command intent for TrinketStateService2 and pops this screen
 * off the back stack. The fields are set only in onCreateView, so the listener and
 * collectPasswordInfo need the view to exist.
 */
package ru.priridex.cesarcar_home.view.fragment.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.model.request.ChangePasswordInfo;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.view.DialogFactory;

public class ChangePasswordFragment extends Fragment implements DialogInterface.OnClickListener {

    /**
     * The three input fields are assigned in onCreateView and stay null until the view is created.
     */
    public EditText oldPassword;
    public EditText newPassword;
    public EditText checkNewPassword;
    /**
     * The stored credential from preferences; it is loaded in onCreateView and loaded again on
     * every apply tap.
     */
    public Credential credential;
    public View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reloaded on each tap, so the old-password check compares against the value stored
            // now, not the one read when the view was built.
            credential = DataProvider.getInstance(getActivity()).createPreferencesService(getActivity()).getCredential();
            // Проверяем ввод старого пароля
            if (oldPassword.getText().toString().length() == 0) {
                // Each failing check shows one dialog and returns, so only the first problem found
                // is reported.
                Dialog d = DialogFactory.createMessageDialogFromResId(getActivity(), R.string.cps_empty_old_pass);
                if (!d.isShowing())
                    d.show();
                return;
            }
            // Проверяем ввод нового пароля
            if (newPassword.getText().toString().length() == 0) {
                Dialog d = DialogFactory.createMessageDialogFromResId(getActivity(), R.string.cps_empty_new_pass);
                if (!d.isShowing())
                    d.show();
                return;
            }
            // Проверяем корректность ввода старого пароля ( если пустой , игнорируем )
            if (!credential.getPassword().equals("")) {
                // The comparison is exact and case-sensitive: stored "abc" and typed "ABC" fail
                // here.
                if (!credential.getPassword().equals(oldPassword.getText().toString())) {
                    Dialog d = DialogFactory.createMessageDialog(getActivity(), getActivity().getString(R.string.bad_old_password));
                    if (!d.isShowing())
                        d.show();
                    return;
                }
            }
            // Проверяем ввод подтверждения нового пароля
            if (!newPassword.getText().toString().equals(checkNewPassword.getText().toString())) {
                Dialog d = DialogFactory.createMessageDialogFromResId(getActivity(), R.string.cps_different_pass);
                if (!d.isShowing())
                    d.show();
                return;
            }
            // Если все проверки проходят, то запускаем изменение пароля.
            ChangePasswordInfo info = collectPasswordInfo();
            // The intent carries a request type, the command as the enum constant's toString text
            // and the password payload under fixed string keys.
            Intent intent = new Intent(getActivity(), TrinketStateService2.class);
            intent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
            intent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CHANGEPASSWORD.toString());
            // Passing the info object as an extra requires ChangePasswordInfo to be Parcelable or
            // Serializable.
            intent.putExtra("CHANGE_PASSWORD_INFO_EXTRA", info);
            // The change is only queued here; the listener goes on without waiting for any result.
            TrinketStateService2.enqueueWorking(requireContext(), intent);
            // Leaves the screen straight after queuing, before the service has handled the change.
            getFragmentManager().popBackStack();
        }
    };

    // собирает старый и новый пароль из полей ввода этого фрагмента
    public final ChangePasswordInfo collectPasswordInfo() {
        // Only the old and new values are copied; the confirmation field serves only for the match
        // check in the listener.
        ChangePasswordInfo info = new ChangePasswordInfo();
        info.setOldPassword(oldPassword.getText().toString());
        info.setNewPassword(newPassword.getText().toString());
        return info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.change_password_fragment, container, false);
        oldPassword =  view.findViewById(R.id.etOldPassword);
        newPassword =  view.findViewById(R.id.etNewPassword);
        checkNewPassword =  view.findViewById(R.id.etCheckNewPassword);
        // Focus moves from the old password field to the new one and then to the confirmation.
        oldPassword.setNextFocusDownId(newPassword.getId());
        newPassword.setNextFocusDownId(checkNewPassword.getId());
        // The confirmation field points its next-down focus at its own id, so focus does not move
        // beyond it.
        checkNewPassword.setNextFocusDownId(R.id.etCheckNewPassword);
        // Инициализация предыдущих учётных данных
        credential = DataProvider.getInstance(getActivity()).createPreferencesService(getActivity()).getCredential();
        view.findViewById(R.id.btnApplyChangePassword).setOnClickListener(applyClickListener);
        setupActionBar();
        return view;
    }

    /**
     * Required by DialogInterface.OnClickListener; it does nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Works on the host activity's toolbar, so that layout must contain toolbar, updateIcon and
     * toolbar_title; INVISIBLE hides the update icon but keeps its space.
     */
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.INVISIBLE);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.change_password));
    }
}

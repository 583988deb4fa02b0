/*
 * Shows the current user code for the stored PIN and sends a new one. onCreate opens a Realm, gets
 * the PIN model through ArgsWorker and asks UserCodeModel to load the user code. onCreateView
 * binds the views with ButterKnife and subscribes to the model's error, loading and success
 * streams, which show errors as toasts, toggle the progress overlay and fill in the PIN and
 * current code. The apply button builds a SetUserCode from the PIN, the shown old code and the
 * typed new code; on success it hides the keyboard and goes back.
 */
package ru.priridex.cesar.home.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravera.android.androidframework.model.base.AbstractModel;

import io.realm.Realm;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.model.UserCodeModel;
import ru.priridex.cesar.home.model.response.SetUserCode;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesarcar_home.utils.ToastUtil;

public class ChangeUserCodeFragment extends Fragment {
    @BindView(R.id.userCode) TextView userID;
    @BindView(R.id.oldUserCode) TextView oldUserCode;
    @BindView(R.id.newUserCode) EditText newUserCode;
    @BindView(R.id.enterCode) RelativeLayout enterCode;
    @BindView(R.id.change_usercode_progressbar) LinearLayout progressBar;
    /**
     * Opened in onCreate and closed in onDestroy; pinModel is taken from it.
     */
    private Realm realm;
    private PinModelRealm pinModel;
    private UserCodeModel userCodeModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        pinModel = ArgsWorker.extractPin(realm);
        userCodeModel = new UserCodeModel();
        // Loading starts in onCreate, before onCreateView has bound the views.
        userCodeModel.getUserCode(getActivity(), pinModel.getPin());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.change_code_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // Called after ButterKnife.bind, because the callbacks touch progressBar and the code text
        // views, which must already be bound.
        subscribeToModel();
        Toolbar mainToolbar = getActivity().findViewById(R.id.toolbar);
        ImageView iconUpdate = mainToolbar.findViewById(R.id.updateIcon);
        iconUpdate.setVisibility(View.GONE);
        // Tapping the code area toggles the soft keyboard and moves focus to the new-code field.
        enterCode.setOnClickListener(v -> showKeyboard(rootView, v));
        return rootView;
    }

    private void showKeyboard(View rootView, View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Shows the keyboard implicitly if it is hidden, and hides it only if it was shown
            // implicitly.
            imm.toggleSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        newUserCode.requestFocus();
    }

    @OnClick(R.id.btnApplyChangeUserCode)
    public void onClick() {
        SetUserCode setUserCode = new SetUserCode();
        setUserCode.setPin(pinModel.getPin());
        // The old code is read from the text view that updateCodeViews fills after a successful
        // load.
        setUserCode.setUserId(oldUserCode.getText().toString());
        setUserCode.setNewUserId(newUserCode.getText().toString());
        userCodeModel.setUserCode(getActivity(), setUserCode, new AbstractModel.ISubscriberCallback() {
            @Override
            public void onError(Throwable e) {
                String errorOnChangeCarName = getActivity().getString(R.string.user_code_change_error);
                ToastUtil.showError(errorOnChangeCarName, getActivity());
            }

            @Override
            public void onNext(Object o) {
                // The response can arrive after the fragment is detached or its view destroyed;
                // returning early avoids using a null activity or view.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                String successOnChangeCarName = getActivity().getString(R.string.change_user_code_success);
                ToastUtil.showSuccess(successOnChangeCarName, getActivity());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Leaves through the activity's back handling once the code has been saved.
                getActivity().onBackPressed();
            }
        });

    }

    public void subscribeToModel() {
        userCodeModel.getError().subscribe(message -> {
            // Empty messages are ignored, and so are messages that arrive while the fragment is
            // detached.
            if (message.isEmpty() || getActivity() == null) {
                return;
            }
            ToastUtil.showError(message, getActivity());
        });

        userCodeModel.getLoading().subscribe(this::showProgress);

        userCodeModel.getSuccess().subscribe(success -> {
            updateCodeViews(success);
        });
    }

    /**
     * A null message hides the overlay and any non-null message, even an empty one, shows it; the
     * text itself is never displayed.
     */
    private void showProgress(@Nullable String message) {
        if (message == null) {
            progressBar.setVisibility(View.GONE);
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only true updates the views; false leaves them unchanged, and a null value throws
     * NullPointerException when unboxed.
     */
    private void updateCodeViews(Boolean success) {
        if (success) {
            userID.setText(pinModel.getPin());
            oldUserCode.setText(userCodeModel.getUserCodeResponse().getUserId());
        }
    }


}

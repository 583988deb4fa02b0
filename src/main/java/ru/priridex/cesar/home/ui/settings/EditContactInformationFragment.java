/*
 * Shows the account's current phone number and sends a new one. onStart reads the PIN from Realm
 * and requests the phone through RequestWorker; the result is saved with SharedPrefsWorker under
 * that PIN and shown, and on error the value SharedPrefsWorker returns is shown instead. The
 * submit button extracts the typed digits from the masked input, prefixes 7, requires exactly 11
 * digits and sends the number; when the server reports success, the display is updated and the
 * input cleared. onStop clears the input and cancels the pending phone request.
 */
package ru.priridex.cesar.home.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

import io.realm.Realm;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.model.response.OperationResultState;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.util.RequestWorker;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesar.home.util.SharedPrefsWorker;
import ru.priridex.cesar.home.util.ValidationUtils;
import ru.priridex.cesarcar_home.model.response.PhoneNumber;
import ru.priridex.cesarcar_home.view.DialogFactory;

import rx.Subscriber;
import rx.Subscription;

public class EditContactInformationFragment extends Fragment {

    /**
     * Input mask: the +7 prefix is fixed and the bracketed groups hold the 10 digits the user
     * types.
     */
    private final String phoneMask = "+7([000])[000]-[0000]";
    /**
     * Display mask: the country digit is part of the value, so the 11-digit 79991234567 shows as
     * +7(999)123-4567.
     */
    private final String displayPhoneMask = "+[0]([000])[000]-[0000]";
    private TextView currentPhoneView;
    private EditText phoneInput;
    /**
     * Only the load request is kept, so that onStop can cancel it; submit requests are not
     * tracked.
     */
    private Subscription phoneSubscription;

    public void loadPhone() {
        Realm mRealm = Realm.getDefaultInstance();
        // findFirst returns null when no PIN row is stored, and getPin would then throw.
        PinModelRealm pinModelRealm = mRealm.where(PinModelRealm.class).findFirst();
        final String pin = pinModelRealm.getPin();
        // The PIN string is copied out before closing, because a Realm object cannot be read after
        // its instance is closed.
        mRealm.close();
        RequestWorker requestWorker = new RequestWorker((MainTabScreen) getActivity());
        phoneSubscription = requestWorker.getPhoneNumber2().subscribe(new Subscriber<PhoneNumber>() {
            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                // Falls back to the value SharedPrefsWorker holds for this PIN, with the
                // phone_get_error string passed as its default.
                String phone = new SharedPrefsWorker(getActivity())
                        .getPhone(pin, getString(R.string.phone_get_error));
                updateCurrentPhone(phone);
            }

            @Override
            public void onNext(PhoneNumber phoneNumber) {
                new SharedPrefsWorker(getActivity()).setPhone(phoneNumber.getPhone(),pin);
                updateCurrentPhone(phoneNumber.getPhone());
            }
        });
    }

    private void submitPhone(final View item) {
        Mask phoneNumberMask = new Mask(phoneMask);
        String number = phoneInput.getText().toString();
        // Extracts only the typed digits and prefixes the country code. Typing 9991234567 gives
        // "7" + "9991234567", which is 11 characters; a partial entry such as 999 gives 4
        // characters and is rejected below.
        number = "7" + phoneNumberMask.apply(new CaretString(number, number.length()), false).getExtractedValue();
        if (MyApp.isDemo()) {
            new NotifyUtils(getActivity()).createDemoDialog(getActivity());
        }
        else {
            if (number.length() != 11) { //Обработчик случая, когда пытаемся отправить телефон даже с 1 символом, но телефон не валиден
                Dialog dialog = DialogFactory.createMessageDialogFromResId(getActivity(), R.string.cpns_bad_format);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
            else {
                // A separate local that is never reassigned, so the callback can capture it;
                // number itself is reassigned above.
                String phone = number;
                new NotifyUtils(getActivity()).showYellowToast(R.string.cmd_sent_phone);
                RequestWorker requestWorker = new RequestWorker((MainTabScreen) getActivity());
                requestWorker.sendPhoneNumber(number).subscribe(new Subscriber<OperationResultState>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onNext turns a failed result into an IllegalStateException carrying the
                        // server's error, and its message is added to the toast text; any other
                        // exception shows a generic message.
                        if (e instanceof IllegalStateException) {
                            new NotifyUtils(getActivity()).showRedToast(getString(R.string.cmd_error_phone) + e.getMessage());
                        }
                        else {
                            new NotifyUtils(getActivity()).showRedToast(R.string.cmd_error_phone_unknown);
                        }
                    }

                    @Override
                    public void onNext(OperationResultState operationResultState) {
                        if (operationResultState.getResult()) {
                            updateCurrentPhone(phone);
                            getPhoneInput().setText("");
                            new NotifyUtils(getActivity()).showGreenToast(R.string.cmd_ok_phone);
                        }
                        else {
                            onError(new IllegalStateException(operationResultState.getError()));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPhone();
    }

    @Override
    public void onStop() {
        // Clearing here means a half-typed number is not kept when the screen is left and opened
        // again.
        phoneInput.setText("");
        if (phoneSubscription != null) {
            phoneSubscription.unsubscribe();
        }
        super.onStop();
    }

    private void updateCurrentPhone(String phone) {
        Mask currentPhoneMask = new Mask(displayPhoneMask);
        // With autocomplete on, the mask's fixed characters such as brackets and the dash are
        // filled in around the digits.
        Mask.Result maskedPhone = currentPhoneMask.apply(new CaretString(phone, phone.length()), true);
        currentPhoneView.setText(maskedPhone.getFormattedText().getString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_contact_information_fragment, container, false);
        currentPhoneView = view.findViewById(R.id.current_phone);
        view.findViewById(R.id.submit).setOnClickListener( item -> submitPhone(item));
        phoneInput = view.findViewById(R.id.etNewPhoneNumber);
        Toolbar mainToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView update = mainToolbar.findViewById(R.id.updateIcon);
        update.setVisibility(View.GONE);
        TextView toolbarTitle = mainToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.edit_contact_information));
        // The field gets the same mask that submitPhone uses, so the extraction there matches the
        // field's format.
        ValidationUtils.initMasks(phoneInput,phoneMask);

        return view;
    }

    private EditText getPhoneInput() {
        return phoneInput;
    }
}

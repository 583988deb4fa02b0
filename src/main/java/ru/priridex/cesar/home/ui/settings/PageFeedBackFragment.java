/*
 * Shows a feedback form for the selected pin, checks its fields and, once every check passes, logs
 * an analytics event, queues a feedback command with the form data to TrinketStateService2 and
 * leaves the screen. onCreate must run before onCreateView because the form reads its pin from the
 * pinModel loaded there, and onDestroy closes the Realm behind it. The FragmentWithUpdate hooks do
 * nothing except hide the update icon, since the form has no data to refresh.
 */
package ru.priridex.cesar.home.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import io.realm.Realm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.service.TrinketStateService2;

public class PageFeedBackFragment extends Fragment implements FragmentWithUpdate {

    /**
     * Set in onCreate from realm; onCreateView and the send handler both read its pin, so both
     * depend on onCreate having run first.
     */
    public PinModelRealm pinModel;
    public Realm realm;

    @Override
    public void refreshContent() {
    }

    @Override
    public void startUpdates() {
    }

    /**
     * The form has nothing to refresh, so the shared update icon is hidden rather than shown.
     */
    @Override
    public void setPreviewImage(ImageView updateIcon) {
        updateIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void stopUpdates() {
    }

    /**
     * Resolves the three string ids to text and reports them as one event under the feedback
     * screen name; requireContext throws if the fragment is detached.
     */
    public final void sendFeedbackAnalytics(int actionNameResId, int categoryNameResId, int labelNameResId) {
        FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(getString(actionNameResId),
                getString(categoryNameResId), getString(labelNameResId));
        Injectors.getInjector(requireContext()).getFirebaseTracker()
                .trackEvent(getString(R.string.analytics_screen_name_feedback), firebaseTrackerModel);
    }

    /**
     * Requires the host layout to contain R.id.toolbar with a toolbar_arrow_icon child; otherwise
     * findViewById returns null and the next call throws.
     */
    public final void hideToolbarArrow() {
        Toolbar toolbar1 = getActivity().findViewById(R.id.toolbar);
        ImageView toolbarIcon = toolbar1.findViewById(R.id.toolbar_arrow_icon);
        toolbarIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feedback_fragment, container, false);
        final Activity activity = getActivity();
        DataProvider.getInstance(activity).createPreferencesService(activity);

        // Read once for the label; the send handler reads pinModel again at click time.
        final String pin = pinModel.getPin();

        final Spinner spinner = (Spinner) v.findViewById(R.id.spinner1);
        final String[] themes = getResources().getStringArray(R.array.themes_feedback);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout_feedback, themes);
        adapter.setDropDownViewResource(R.layout.spinner_layout_feedback);
        spinner.setAdapter(adapter);

        // One-element array so the anonymous listener can change the chosen theme while the
        // variable stays effectively final. It starts at the first theme so a value exists even if
        // no selection event arrives, which needs themes_feedback to hold at least one entry.
        final String[] theme = {themes[0]};

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos,
                                       long id) {
                // pos indexes the same array the adapter was built from, so it maps straight to
                // the theme text.
                theme[0] = themes[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final EditText phone = (EditText) v.findViewById(R.id.etTelephoneFeedBack);
        final EditText name = (EditText) v.findViewById(R.id.etFullNameFeedBack);
        final EditText email = (EditText) v.findViewById(R.id.etEmailFeedBack);
        final EditText comment = (EditText) v.findViewById(R.id.etCommentFeedBack);
        TextView textViewPin = (TextView) v.findViewById(R.id.tvPinFeedBack);

        textViewPin.setText(pin);
        v.findViewById(R.id.buttonSendFeedBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In demo mode nothing is validated or sent; only the demo dialog appears.
                if (MyApp.isDemo()) {
                    new NotifyUtils(getActivity())
                            .createDemoDialog(getActivity());
                    return;
                }
                // Checks run name, phone, email, comment, each on trimmed text; the first empty
                // field gets the error and the later ones are not checked, so at most one error
                // shows per tap.
                String nameString = name.getText().toString().trim();
                if (nameString.equals(""))
                    name.setError(activity.getString(R.string.empty_field));
                else {
                    String phoneString = phone.getText().toString().trim();
                    if (phoneString.equals(""))
                        phone.setError(activity.getString(R.string.empty_field));
                    else {
                        String emailString = email.getText().toString().trim();
                        if (emailString.equals(""))
                            email.setError(activity.getString(R.string.empty_field));
                        else {
                            String message = comment.getText().toString().trim();
                            if (message.equals(""))
                                comment.setError(activity.getString(R.string.empty_field));
                            else {

                                // Accepts a local part of letters, digits, _, - and + with
                                // optional dot-separated segments, then a domain whose last label
                                // has at least two letters. It is matched against the untrimmed
                                // text, so leading or trailing spaces make it fail even though the
                                // emptiness check ignored them.
                                String ePattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                                        + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                                Pattern pattern = Pattern.compile(ePattern);
                                Matcher matcher = pattern.matcher(email.getText().toString());
                                if (!matcher.matches())
                                    email.setError(activity.getString(R.string.wrong_email));
                                else {
                                    // Allows an optional +7 prefix, an optional three-digit area
                                    // code with or without parentheses, then 7 to 15 digits,
                                    // hyphens or spaces. For example +7 (123) 456-78-90 passes as
                                    // +7, a space, (123), a space and nine remaining characters.
                                    String phonePattern = "^((\\+7)[\\- ]?)?(\\(?\\d{3}\\)?[\\- ]?)?[\\d\\- ]{7,15}$"
                                            ;
                                    Pattern pattern2 = Pattern.compile(phonePattern);
                                    Matcher matcher2 = pattern2.matcher(phone.getText().toString());

                                    if (!matcher2.matches())
                                        phone.setError(activity.getString(R.string.wrong_phone));
                                    else {

                                        // Reached only when every check passes; the event is
                                        // logged before the command is queued.
                                        sendFeedbackAnalytics(R.string.analytics_action_name_feedback,
                                                R.string.analytics_category_name_feedback,
                                                R.string.analytics_label_name_feedback);

                                        // The intent is marked as a command of the feedback type;
                                        // the form values go as extras taken from the fields
                                        // untrimmed, and the pin is read from pinModel at this
                                        // point.
                                        Intent serviceIntent = new Intent(activity, TrinketStateService2.class);
                                        serviceIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
                                        serviceIntent.putExtra("TRINKET_CMD_TYPE",
                                                DataProvider.TrinketCommandType.TRINKET_CMD_DATA_FEEDBACK.toString());
                                        serviceIntent.putExtra("feedback_comment", comment.getText().toString());
                                        serviceIntent.putExtra("feedback_telephone", phone.getText().toString());
                                        serviceIntent.putExtra("feedback_full_name", name.getText().toString());
                                        serviceIntent.putExtra("feedback_email", email.getText().toString());
                                        serviceIntent.putExtra("feedback_theme", theme[0]);
                                        serviceIntent.putExtra("feedback_pin", pinModel.getPin());
                                        TrinketStateService2.enqueueWorking(activity, serviceIntent);

                                        // Closes the form right after queueing, without waiting
                                        // for any result from the service.
                                        activity.onBackPressed();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        hideToolbarArrow();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here and closed in onDestroy, so it stays open for the whole life of the
        // fragment, across any view recreation.
        realm = Realm.getDefaultInstance();
        pinModel = ArgsWorker.extractPin(realm);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}

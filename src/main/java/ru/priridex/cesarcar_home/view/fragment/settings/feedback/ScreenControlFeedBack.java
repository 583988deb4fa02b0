/*
 * Builds the feedback form from the "STATES_EXTRA" argument and the saved current pin, fills the
 * theme spinner from a string array, and wires the send button. The spinner listener writes the
 * chosen theme into a one-element array that the click handler reads later. The pin is fixed once,
 * when the view is created. On send, the four text fields are checked, packed with the theme and
 * pin into an intent for TrinketStateService2.enqueueWorking, and the screen goes back. Last, the
 * activity's toolbar is retitled and its update and help icons are hidden.
 */
package ru.priridex.cesarcar_home.view.fragment.settings.feedback;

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

import java.util.ArrayList;

import ru.priridex.cesarcar_home.CrossAppSingleton;
import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.service.TrinketStateService2;

/**
 * Feedback form for the current pin. Send queues a TRINKET_CMD_DATA_FEEDBACK command to
 * TrinketStateService2 with the form fields and leaves the screen; the result comes back as the
 * service's feedback broadcast.
 */
public class ScreenControlFeedBack extends Fragment {

    /**
     * The trinket states from the arguments; here they serve only to pick a fallback pin.
     */
    public ArrayList<TrinketState> states;
    public PreferencesService preferencesService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_fragment, container, false);
        final Activity activity = getActivity();
        // getArguments() must not be null; a missing extra leaves states null, which the fallback
        // check below allows for.
        states = getArguments().getParcelableArrayList("STATES_EXTRA");
        preferencesService = DataProvider.getInstance(activity).createPreferencesService(activity);

        // The pin of the trinket the user last looked at; the first trinket when none is saved.
        String currentPin = preferencesService.getCurrentPin();
        // The first trinket is used only when no pin is saved and at least one state exists;
        // otherwise a null or empty pin is shown and sent as it is.
        if ((currentPin == null || currentPin.isEmpty()) && states != null && !states.isEmpty()) {
            currentPin = states.get(0).getPin();
        }
        // Copied into a final local so the click listener can capture it; a pin saved later does
        // not change this form.
        final String pin = currentPin;
        ((TextView) view.findViewById(R.id.tvPinFeedBack)).setText(pin);

        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);
        final String[] themes = getResources().getStringArray(R.array.themes_feedback);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_layout_feedback, themes);
        adapter.setDropDownViewResource(R.layout.spinner_layout_feedback);
        spinner.setAdapter(adapter);
        // Starts at the first theme, so themes_feedback must not be empty.
        final String[] theme = {themes[0]};
        // The theme is held in a one-element array because the anonymous listener cannot assign a
        // captured local.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // pos indexes themes directly because the adapter was built from the same array,
                // e.g. pos 2 gives themes[2].
                theme[0] = themes[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final EditText phone = (EditText) view.findViewById(R.id.etTelephoneFeedBack);
        final EditText name = (EditText) view.findViewById(R.id.etFullNameFeedBack);
        final EditText email = (EditText) view.findViewById(R.id.etEmailFeedBack);
        final EditText comment = (EditText) view.findViewById(R.id.etCommentFeedBack);

        view.findViewById(R.id.buttonSendFeedBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In demo mode the callback runs instead and nothing is sent.
                if (CrossAppSingleton.isEnabled()) {
                    CrossAppSingleton.invokeCallback(activity);
                    return;
                }
                // Only the first empty field, in form order, is marked.
                EditText[] required = {name, phone, email, comment};
                // A field holding only spaces counts as empty, since "  " trims to "".
                for (EditText field : required) {
                    if (field.getText().toString().trim().isEmpty()) {
                        field.setError(activity.getString(R.string.empty_field));
                        return;
                    }
                }

                // The command type goes as the enum constant's toString text; the fields go
                // untrimmed, although the check above trimmed them.
                Intent serviceIntent = new Intent(activity, TrinketStateService2.class);
                serviceIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
                serviceIntent.putExtra("TRINKET_CMD_TYPE",
                        DataProvider.TrinketCommandType.TRINKET_CMD_DATA_FEEDBACK.toString());
                serviceIntent.putExtra("feedback_comment", comment.getText().toString());
                serviceIntent.putExtra("feedback_telephone", phone.getText().toString());
                serviceIntent.putExtra("feedback_full_name", name.getText().toString());
                serviceIntent.putExtra("feedback_email", email.getText().toString());
                // The last theme selected, or themes[0] if the spinner was never changed.
                serviceIntent.putExtra("feedback_theme", theme[0]);
                serviceIntent.putExtra("feedback_pin", pin);
                TrinketStateService2.enqueueWorking(activity, serviceIntent);

                // Leaves right after queuing, without waiting for any result.
                activity.onBackPressed();
            }
        });

        // The toolbar belongs to the activity, so this title and the hidden icons stay as set here
        // until another screen changes them.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(activity.getString(R.string.feedback));
        ((ImageView) toolbar.findViewById(R.id.updateIcon)).setVisibility(View.GONE);
        ((ImageView) toolbar.findViewById(R.id.toolbarHelp)).setVisibility(View.GONE);
        return view;
    }
}

/*
 * Placeholder screen whose message depends on the "type" argument. With no type it shows a button
 * that opens ScreenControlFeedBack in content_frame, passing on the STATES_EXTRA list it received.
 * The types "persone" and "home" show an advertising message and hide the button. The update and
 * help toolbar icons are hidden in every case.
 */
package ru.priridex.cesarcar_home.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.view.fragment.settings.feedback.ScreenControlFeedBack;

public class MockFragment extends Fragment {
    public ArrayList<TrinketState> states;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mock_fragment, parent, false);
        // Kept in a field so the click listener can pass the same list on.
        states = getArguments().getParcelableArrayList("STATES_EXTRA");
        final Activity activity = getActivity();
        // A missing "type" selects the button case below.
        String type = getArguments().getString("type");
        Button button = (Button) rootView.findViewById(R.id.mock_fragment_button);
        TextView textView = (TextView) rootView.findViewById(R.id.mock_fragment_text);
        if (type == null) {
            textView.setText(activity.getString(R.string.mock_fragment_text));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Fragment feedbackFragment = new ScreenControlFeedBack();
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("STATES_EXTRA", states);
                    feedbackFragment.setArguments(args);
                    // Added to the back stack, so Back returns to this screen.
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, feedbackFragment).addToBackStack(null).commit();
                }
            });
        } else if (type.equals("persone")) {
            textView.setText(activity.getString(R.string.person_advertising_message));
            button.setVisibility(View.GONE);
        } else if (type.equals("home")) {
            textView.setText(activity.getString(R.string.home_advertising_message));
            button.setVisibility(View.GONE);
        }
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((ImageView) toolbar.findViewById(R.id.updateIcon)).setVisibility(View.GONE);
        ((ImageView) toolbar.findViewById(R.id.toolbarHelp)).setVisibility(View.GONE);
        return rootView;
    }
}

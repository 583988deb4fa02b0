package ru.priridex.cesarcar_home.view.fragment.management;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.priridex.cesarcar_home.R;

/**
 * Shows the help text of a screen under that screen's title. Back returns to the screen.
 */
public class ScreenControlHelpFragment extends Fragment {

    public static final String HELP_TEXT_EXTRA = "HELP_TEXT_EXTRA";
    public static final String HELP_TITLE_EXTRA = "HELP_TITLE_EXTRA";

    public static ScreenControlHelpFragment newInstance(String helpText, String title) {
        ScreenControlHelpFragment fragment = new ScreenControlHelpFragment();
        Bundle args = new Bundle();
        args.putString(HELP_TEXT_EXTRA, helpText);
        args.putString(HELP_TITLE_EXTRA, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_control_help_fragment, container, false);
        ((TextView) view.findViewById(R.id.tvHelpText)).setText(getArguments().getString(HELP_TEXT_EXTRA));

        // The toolbar belongs to the activity: the help screen has nothing to refresh and no help
        // of its own.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getArguments().getString(HELP_TITLE_EXTRA));
        ((ImageView) toolbar.findViewById(R.id.updateIcon)).setVisibility(View.GONE);
        ((ImageView) toolbar.findViewById(R.id.toolbarHelp)).setVisibility(View.GONE);
        return view;
    }
}

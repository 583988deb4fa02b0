/*
 * Shows the first step of a four-step traffic-accident form as an expandable checklist, and
 * records the step into a shared summary object once every item is selected. newInstance packs the
 * summary and the step-validity flags into the fragment's arguments, and onCreate unpacks them.
 * onCreateView inflates the layout and hides a toolbar icon, then onActivityCreated wires the step
 * buttons, fills the checklist and attaches the save handler. All four step buttons share one
 * colouring scheme: the clicked step is yellow until it is valid, and other steps are green when
 * valid and blue otherwise. Steps two to four swap in their own fragment, passing along the same
 * summary and flags.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.StepOneAdapter;
import ru.priridex.cesarcar_home.data.adapter.group.GroupStepOneChild;
import ru.priridex.cesarcar_home.data.adapter.group.GroupStepOneParent;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.SammaryEP;

public class StepOneTrafficAccidentFragment extends Fragment {

    /**
     * Checklist rows handed to the adapter. They stay null until onActivityCreated creates the
     * list, and the save handler replaces them with the adapter's list.
     */
    public ArrayList<GroupStepOneParent> groups;

    /**
     * Request summary received through the arguments under "sammaryEP". The save handler fills it,
     * and the same object is passed on to the other step fragments.
     */
    public SammaryEP summary;

    /**
     * Per-step validity flags. Every step button reads them to choose colours, and a successful
     * save sets step one's flag. They are passed along with the summary when navigating.
     */
    public StepsValid stepsValid;

    /**
     * Inflated layout, kept so that onActivityCreated and the save handler (through getRootView)
     * can look up views after onCreateView returns.
     */
    public View rootView;

    /**
     * Finds the four step buttons once and captures them, plus three resolved colours, in the
     * listeners, so each click repaints without new lookups. Needs the fragment attached, since
     * the colours are resolved against getActivity().
     */
    public final void setupStepButtons(View rootView) {
        final Button btnStepOne = (Button) rootView.findViewById(R.id.stepOne);
        final Button btnStepTwo = (Button) rootView.findViewById(R.id.stepTwo);
        final Button btnStepThree = (Button) rootView.findViewById(R.id.stepThree);
        final Button btnStepFour = (Button) rootView.findViewById(R.id.stepFour);
        final FragmentActivity activity = getActivity();

        final int blueColor = ContextCompat.getColor(activity, (R.color.cs_blue));
        final int yellowColor = ContextCompat.getColor(activity, (R.color.cs_yellow));
        final int greenColor = ContextCompat.getColor(activity, (R.color.cs_green));

        // Step one only repaints and does not replace the fragment. Its own colour is set last:
        // yellow with black text until step one is valid, then green.
        btnStepOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (stepsValid.getStepTwoValid()) {
                    btnStepTwo.setBackgroundColor(greenColor);
                    btnStepTwo.setTextColor(Color.WHITE);
                } else {
                    btnStepTwo.setBackgroundColor(blueColor);
                    btnStepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    btnStepThree.setBackgroundColor(greenColor);
                    btnStepThree.setTextColor(Color.WHITE);
                } else {
                    btnStepThree.setBackgroundColor(blueColor);
                    btnStepThree.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    btnStepFour.setBackgroundColor(greenColor);
                    btnStepFour.setTextColor(Color.WHITE);
                } else {
                    btnStepFour.setBackgroundColor(blueColor);
                    btnStepFour.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepOneValid()) {
                    btnStepOne.setBackgroundColor(greenColor);
                    btnStepOne.setTextColor(Color.WHITE);
                } else {
                    btnStepOne.setBackgroundColor(yellowColor);
                    btnStepOne.setTextColor(Color.BLACK);
                }
            }
        });

        btnStepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (stepsValid.getStepOneValid()) {
                    btnStepOne.setBackgroundColor(greenColor);
                    btnStepOne.setTextColor(Color.WHITE);
                } else {
                    btnStepOne.setBackgroundColor(blueColor);
                    btnStepOne.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    btnStepThree.setBackgroundColor(greenColor);
                    btnStepThree.setTextColor(Color.WHITE);
                } else {
                    btnStepThree.setBackgroundColor(blueColor);
                    btnStepThree.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    btnStepFour.setBackgroundColor(greenColor);
                    btnStepFour.setTextColor(Color.WHITE);
                } else {
                    btnStepFour.setBackgroundColor(blueColor);
                    btnStepFour.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepTwoValid()) {
                    btnStepTwo.setBackgroundColor(greenColor);
                    btnStepTwo.setTextColor(Color.WHITE);
                } else {
                    btnStepTwo.setBackgroundColor(yellowColor);
                    btnStepTwo.setTextColor(Color.BLACK);
                }

                // Passing the same summary and flags lets the next step read, and add to, what
                // this step saved.
                final Fragment nextFragment = StepTwoTrafficAccidentFragment.newInstance(summary, stepsValid);

                // replace swaps the view in content_frame, and addToBackStack(null) lets Back
                // return to this step.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, nextFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        btnStepThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (stepsValid.getStepOneValid()) {
                    btnStepOne.setBackgroundColor(greenColor);
                    btnStepOne.setTextColor(Color.WHITE);
                } else {
                    btnStepOne.setBackgroundColor(blueColor);
                    btnStepOne.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepTwoValid()) {
                    btnStepTwo.setBackgroundColor(greenColor);
                    btnStepTwo.setTextColor(Color.WHITE);
                } else {
                    btnStepTwo.setBackgroundColor(blueColor);
                    btnStepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    btnStepFour.setBackgroundColor(greenColor);
                    btnStepFour.setTextColor(Color.WHITE);
                } else {
                    btnStepFour.setBackgroundColor(blueColor);
                    btnStepFour.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    btnStepThree.setBackgroundColor(greenColor);
                    btnStepThree.setTextColor(Color.WHITE);
                } else {
                    btnStepThree.setBackgroundColor(yellowColor);
                    btnStepThree.setTextColor(Color.BLACK);
                }

                // The step-three factory takes two extra double arguments, given here as zeros,
                // ahead of the summary and flags.
                final Fragment nextFragment = StepThreeTrafficAccidentFragment.newInstance(0.0, 0.0, summary, stepsValid);

                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, nextFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        btnStepFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (stepsValid.getStepOneValid()) {
                    btnStepOne.setBackgroundColor(greenColor);
                    btnStepOne.setTextColor(Color.WHITE);
                } else {
                    btnStepOne.setBackgroundColor(blueColor);
                    btnStepOne.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepTwoValid()) {
                    btnStepTwo.setBackgroundColor(greenColor);
                    btnStepTwo.setTextColor(Color.WHITE);
                } else {
                    btnStepTwo.setBackgroundColor(blueColor);
                    btnStepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    btnStepThree.setBackgroundColor(greenColor);
                    btnStepThree.setTextColor(Color.WHITE);
                } else {
                    btnStepThree.setBackgroundColor(blueColor);
                    btnStepThree.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    btnStepFour.setBackgroundColor(greenColor);
                    btnStepFour.setTextColor(Color.WHITE);
                } else {
                    btnStepFour.setBackgroundColor(yellowColor);
                    btnStepFour.setTextColor(Color.BLACK);
                }

                final Fragment nextFragment = StepFourAccidentFragment.newInstance(summary, stepsValid);

                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, nextFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    /**
     * Appends six parent rows to groups in a fixed order, so groups must already be non-null. Only
     * the third row gets children: two labelled entries for the members' policy registration
     * dates, each prefilled with today's date. The save handler requires every one of the six rows
     * to be selected.
     */
    public final void populateGroups(Activity activity) {

        GroupStepOneParent parent = new GroupStepOneParent();
        parent.setTitle(activity.getString(R.string.area_moscow_leningrad_accident_traffic));
        groups.add(parent);

        parent = new GroupStepOneParent();
        parent.setTitle(activity.getString(R.string.two_number_members_traffic_accident));
        groups.add(parent);

        parent = new GroupStepOneParent();
        parent.setTitle(activity.getString(R.string.members_have_traffic_accident_policy));

        Date date = Calendar.getInstance().getTime();
        // The pattern pads day and month to two digits with a four-digit year, and formats in the
        // device's default locale.
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String strDate = dateFormat.format(date);

        GroupStepOneChild child = new GroupStepOneChild();
        child.setLabel(activity.getString(R.string.registration_date_osago));
        child.setValue(strDate);
        parent.addChild(child);

        child = new GroupStepOneChild();
        child.setLabel(activity.getString(R.string.registration_date_osago_second_member));
        child.setValue(strDate);
        parent.addChild(child);

        groups.add(parent);

        parent = new GroupStepOneParent();
        parent.setTitle(activity.getString(R.string.no_damage_health_property));
        groups.add(parent);

        parent = new GroupStepOneParent();
        parent.setTitle(activity.getString(R.string.no_dispute_accident_traffic));
        groups.add(parent);

        parent = new GroupStepOneParent();
        parent.setTitle(activity.getString(R.string.no_dispute_damage_accident_traffic));
        groups.add(parent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match those written by newInstance. getArguments() is null if the fragment
        // was built without newInstance, and a missing key leaves a null field that the button
        // listeners later dereference.
        summary = getArguments().getParcelable("sammaryEP");
        stepsValid = getArguments().getParcelable("stepsValid");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        rootView = inflater.inflate(R.layout.step_one_traffic_accident_fragment, container, false);

        // The toolbar belongs to the host activity rather than this layout, so it is looked up
        // there. Its update icon is hidden while this step is shown.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView image = (ImageView) toolbar.findViewById(R.id.updateIcon);
        image.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached before performClick, so the programmatic click runs the step-one
        // colouring and paints all four buttons on entry. groups is still null at that point,
        // which does not matter because the step-one listener never reads it.
        setupStepButtons(rootView);

        final Activity activity = getActivity();

        final Button stepOne = (Button) rootView.findViewById(R.id.stepOne);
        stepOne.performClick();

        final ExpandableListView logsList = (ExpandableListView) rootView.findViewById(R.id.lvStepOne);
        // Lets views inside the rows take focus before the list itself does, so child entries can
        // receive input.
        logsList.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);

        // A fresh list is created each time the activity is created, so rebuilding the view does
        // not double the rows.
        groups = new ArrayList<>();

        populateGroups(activity);

        final StepOneAdapter adapter = new StepOneAdapter(rootView.getContext(), groups);
        logsList.setAdapter(adapter);

        //hide default expander icon
        logsList.setGroupIndicator(null);
        // Returning false leaves expanding and collapsing to the list's default handling.
        logsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return false;
            }
        });

        final Button saveButton = (Button) rootView.findViewById(R.id.btnSave);

        View.OnClickListener saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the rows back from the adapter, which holds the selection state the user
                // changed.
                groups = adapter.getItems();

                // Any unselected row stops the save. A red toast at the top of the screen asks for
                // all fields, step one turns yellow, and summary and stepsValid are left
                // unchanged. An empty list would go straight to saving, though populateGroups
                // always adds six rows.
                for (GroupStepOneParent currentGroup : groups) {
                    if (!currentGroup.isSelected()) {
                        final String REDCOLOR = "eb1c23";
                        String redText = "<font color='#" + REDCOLOR + "'>" + activity.getString(R.string.all_fields_must_be_selected) + "</font>";

                        final Toast toast = Toast.makeText(activity, HtmlCompat.fromHtml(redText, HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();

                        final Button btnStepOne = (Button) getRootView(StepOneTrafficAccidentFragment.this).findViewById(R.id.stepOne);
                        btnStepOne.setBackgroundColor(ContextCompat.getColor(activity, (R.color.cs_yellow)));
                        btnStepOne.setTextColor(Color.BLACK);
                        return;
                    }
                }

                final String GREENCOLOR = "25a846";
                String greenText = "<font color='#" + GREENCOLOR + "'>" + activity.getString(R.string.step_successfully_saved) + "</font>";

                // On success the summary gets fixed values rather than values read from the rows:
                // six boolean flags (four true, two false), a vehicle count of two, and the same
                // fixed date string for both drivers' policy dates.
                summary.setIsMSKorSPB(true);
                summary.setIsTwoTS(true);
                summary.setBothHaveOSAGO(true);
                summary.setIsDamageToHealth(false);
                summary.setIsDamageControversy(false);
                summary.setIsClientOSAGOValid(true);
                summary.settSNumber(2);
                summary.setClientOSAGODate("02/29/2016 10:12:00");
                summary.setSecondDriverOSAGODate("02/29/2016 10:12:00");

                // Marking step one valid is what later makes the other step buttons paint step one
                // green.
                stepsValid.setStepOneValid(true);
                final Toast toast = Toast.makeText(activity, HtmlCompat.fromHtml(greenText, HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();

                // The button is looked up again through the stored rootView rather than captured
                // from setupStepButtons.
                final Button btnStepOne = (Button) getRootView(StepOneTrafficAccidentFragment.this).findViewById(R.id.stepOne);

                btnStepOne.setBackgroundColor(ContextCompat.getColor(activity, (R.color.cs_green)));
                btnStepOne.setTextColor(Color.WHITE);
            }
        };

        saveButton.setOnClickListener(saveClickListener);
    }

    /**
     * Factory that packs both objects as Parcelables under the exact keys onCreate reads. Creating
     * the fragment any other way leaves it without arguments.
     */
    public static StepOneTrafficAccidentFragment newInstance(
            SammaryEP summary,
            StepsValid stepsValid
    ) {
        StepOneTrafficAccidentFragment fragment = new StepOneTrafficAccidentFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("sammaryEP", summary);
        bundle.putParcelable("stepsValid", stepsValid);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Static accessors that take the fragment as an argument and read or write its fields
     * directly. They use raw ArrayList types, so element types are not checked here.
     */
    public static ArrayList getGroups(StepOneTrafficAccidentFragment stepOneTrafficAccidentFragment) {
        return stepOneTrafficAccidentFragment.groups;
    }

    /**
     * Stores the given list as the fragment's groups and returns that same list.
     */
    public static ArrayList setGroups(StepOneTrafficAccidentFragment stepOneTrafficAccidentFragment,
                                      ArrayList groups) {
        stepOneTrafficAccidentFragment.groups = groups;
        return groups;
    }

    /**
     * Used by the save handler to reach the layout inflated in onCreateView; it returns null
     * before onCreateView has run.
     */
    public static View getRootView(StepOneTrafficAccidentFragment stepOneTrafficAccidentFragment) {
        return stepOneTrafficAccidentFragment.rootView;
    }

    public static SammaryEP getSummary(StepOneTrafficAccidentFragment stepOneTrafficAccidentFragment) {
        return stepOneTrafficAccidentFragment.summary;
    }

    public static StepsValid getStepsValid(StepOneTrafficAccidentFragment stepOneTrafficAccidentFragment) {
        return stepOneTrafficAccidentFragment.stepsValid;
    }
}

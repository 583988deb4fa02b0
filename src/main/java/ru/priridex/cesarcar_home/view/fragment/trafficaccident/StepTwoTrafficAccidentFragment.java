/*
 * Shows step two of a four-step accident-report flow: a list of photo tasks built from ItemStepTwo
 * entries, a save button and a bar of four step buttons. newInstance packs the shared SammaryEP
 * and StepsValid into the arguments, onCreate reads them back, onCreateView inflates the layout,
 * and onActivityCreated wires the step bar, the list and the save button. The bar colors its
 * buttons from the StepsValid flags, and its step one, three and four buttons swap content_frame
 * to the matching step fragment, handing on the same two objects. Saving marks step two valid in
 * StepsValid.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.StepTwoAdapter;
import ru.priridex.cesarcar_home.data.adapter.items.ItemStepTwo;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.SammaryEP;

public class StepTwoTrafficAccidentFragment extends Fragment {

    /**
     * Set in onCreateView and read by onActivityCreated and the save handler, which rely on the
     * fragment lifecycle running onCreateView first.
     */
    public View rootView;
    public ListView listView;
    public StepTwoAdapter adapter;
    /**
     * Both arrive through the arguments in onCreate and are passed to whichever step fragment the
     * bar opens; the save button also writes stepsValid.
     */
    public SammaryEP sammaryEP;
    public StepsValid stepsValid;

    /**
     * Initialized once per fragment instance, so it outlives a destroyed and recreated view, as
     * when the fragment comes back from the back stack; onActivityCreated fills it only while it
     * is empty.
     */
    public ArrayList<ItemStepTwo> items = new ArrayList<>();
    public StepTwoTrafficAccidentFragment() {
    }

    /**
     * Stores both objects under the keys onCreate reads back; onCreate expects these arguments, so
     * the fragment should be built here rather than through the empty constructor.
     */
    public static StepTwoTrafficAccidentFragment newInstance(SammaryEP sammaryEP, StepsValid stepsValid) {
        StepTwoTrafficAccidentFragment fragment = new StepTwoTrafficAccidentFragment();
        Bundle args = new Bundle();
        args.putParcelable("sammaryEP", sammaryEP);
        args.putParcelable("stepsValid", stepsValid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every listener recolors the three buttons that were not tapped from the StepsValid flags,
     * green for a valid step and blue otherwise, both with white text, and colors the tapped
     * button green if its own step is valid or yellow with black text if not. Colors need an
     * attached activity, so this runs from onActivityCreated, and it must run before any
     * performClick on these buttons.
     */
    public final void setupStepButtons(View rootview){

        final Button stepOne = (Button) rootview.findViewById(R.id.stepOne);
       final Button stepTwo = (Button) rootview.findViewById(R.id.stepTwo);
        final Button stepThree = (Button) rootview.findViewById(R.id.stepThree);
        final Button stepFour = (Button) rootview.findViewById(R.id.stepFour);

        FragmentActivity activity = getActivity();

        final int blue = ContextCompat.getColor(activity, R.color.cs_blue);
        final int yellow = ContextCompat.getColor(activity, R.color.cs_yellow);
        final int green = ContextCompat.getColor(activity, R.color.cs_green);

        // Example: with only step one valid, tapping step one leaves steps two, three and four
        // blue and turns step one green, then opens StepOneTrafficAccidentFragment.
        stepOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (stepsValid.getStepTwoValid()){
                    stepTwo.setBackgroundColor(green);
                    stepTwo.setTextColor(Color.WHITE);
                }else{
                    stepTwo.setBackgroundColor(blue);
                    stepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    stepThree.setBackgroundColor(green);
                    stepThree.setTextColor(Color.WHITE);
                }else{
                    stepThree.setBackgroundColor(blue);
                    stepThree.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    stepFour.setBackgroundColor(green);
                    stepFour.setTextColor(Color.WHITE);
                }else{
                    stepFour.setBackgroundColor(blue);
                    stepFour.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepOneValid()) {
                    ((Button) view).setBackgroundColor(green);
                    ((Button) view).setTextColor(Color.WHITE);
                }else{
                    ((Button) view).setBackgroundColor(yellow);
                    ((Button) view).setTextColor(Color.BLACK);
                }


                    // replace swaps this fragment out of content_frame, and addToBackStack(null)
                    // lets Back return to it, with its view recreated and onActivityCreated run
                    // again.
                    StepOneTrafficAccidentFragment stepOneFragment = StepOneTrafficAccidentFragment.newInstance(sammaryEP, stepsValid);
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, stepOneFragment).addToBackStack(null).commit();

            }
        });

        // Tapping step two only recolors the bar and opens nothing, since this fragment already
        // shows step two; that is why onActivityCreated can trigger it with performClick.
        stepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    if (stepsValid.getStepOneValid()) {
                        stepOne.setBackgroundColor(green);
                        stepOne.setTextColor(Color.WHITE);
                    } else {
                        stepOne.setBackgroundColor(blue);
                        stepOne.setTextColor(Color.WHITE);
                    }

                    if (stepsValid.getStepThreeValid()) {
                        stepThree.setBackgroundColor(green);
                        stepThree.setTextColor(Color.WHITE);
                    } else {
                        stepThree.setBackgroundColor(blue);
                        stepThree.setTextColor(Color.WHITE);
                    }

                    if (stepsValid.getStepFourValid()) {
                        stepFour.setBackgroundColor(green);
                        stepFour.setTextColor(Color.WHITE);
                    } else {
                        stepFour.setBackgroundColor(blue);
                        stepFour.setTextColor(Color.WHITE);
                    }

                    if (stepsValid.getStepTwoValid()) {
                        ((Button) view).setBackgroundColor(green);
                        ((Button) view).setTextColor(Color.WHITE);
                    } else {
                        ((Button) view).setBackgroundColor(yellow);
                        ((Button) view).setTextColor(Color.BLACK);
                    }
                }
        });

        // Example: with steps one and two valid, tapping step three paints one and two green, four
        // blue, and step three yellow with black text, then opens the step-three fragment.
        stepThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    if (stepsValid.getStepOneValid()) {
                        stepOne.setBackgroundColor(green);
                        stepOne.setTextColor(Color.WHITE);
                    } else {
                        stepOne.setBackgroundColor(blue);
                        stepOne.setTextColor(Color.WHITE);
                    }

                    if (stepsValid.getStepTwoValid()) {
                        stepTwo.setBackgroundColor(green);
                        stepTwo.setTextColor(Color.WHITE);
                    } else {
                        stepTwo.setBackgroundColor(blue);
                        stepTwo.setTextColor(Color.WHITE);
                    }

                    if (stepsValid.getStepFourValid()) {
                        stepFour.setBackgroundColor(green);
                        stepFour.setTextColor(Color.WHITE);
                    } else {
                        stepFour.setBackgroundColor(blue);
                        stepFour.setTextColor(Color.WHITE);
                    }

                    if (stepsValid.getStepThreeValid()) {
                        ((Button) view).setBackgroundColor(green);
                        ((Button) view).setTextColor(Color.WHITE);
                    } else {
                        ((Button) view).setBackgroundColor(yellow);
                        ((Button) view).setTextColor(Color.BLACK);
                    }


                    StepThreeTrafficAccidentFragment stepThreeFragment = StepThreeTrafficAccidentFragment.newInstance(0.0, 0.0, sammaryEP, stepsValid);
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, stepThreeFragment).addToBackStack(null).commit();

            }
        });

        // Unlike the other handlers, the tapped step-four button is always yellow with black text,
        // whatever getStepFourValid returns.
        stepFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    if (stepsValid.getStepOneValid()) {
                        stepOne.setBackgroundColor(green);
                        stepOne.setTextColor(Color.WHITE);
                    } else {
                        stepOne.setBackgroundColor(blue);
                        stepOne.setTextColor(Color.WHITE);
                    }

                    if (stepsValid.getStepTwoValid()) {
                        stepTwo.setBackgroundColor(green);
                        stepTwo.setTextColor(Color.WHITE);
                    } else {
                        stepTwo.setBackgroundColor(blue);
                        stepTwo.setTextColor(Color.WHITE);
                    }

                    if (stepsValid.getStepThreeValid()) {
                        stepThree.setBackgroundColor(green);
                        stepThree.setTextColor(Color.WHITE);
                    } else {
                        stepThree.setBackgroundColor(blue);
                        stepThree.setTextColor(Color.WHITE);
                    }

                        ((Button) view).setBackgroundColor(yellow);
                        ((Button) view).setTextColor(Color.BLACK);



                 StepFourAccidentFragment stepFourAccidentFragment = StepFourAccidentFragment.newInstance(sammaryEP, stepsValid);
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, stepFourAccidentFragment).addToBackStack(null).commit();

            }
        });

    }

    /**
     * Appends twelve fixed entries in display order, with titles from the activity's string
     * resources. The view_1 to view_3 entries use PHOTO and start unselected; all others start
     * selected. NOTSELECTED entries get a new CameraTrafficAccidentFragment, ADD and PHOTO entries
     * a SelectedDamagedPartsFragment, except the final other_photos entry, which gets none.
     * Nothing is cleared first, so a second call duplicates every row.
     */
    public void populateItems(Activity activity) {

        ItemStepTwo item0 = new ItemStepTwo();
        item0.setTitle(activity.getString(R.string.notification_photo_accident_traffic));
        item0.setAction(ItemStepTwo.Action.NOTSELECTED);
        item0.setFragment(CameraTrafficAccidentFragment.newInstance());
        item0.setSelected(true);
        items.add(item0);

        ItemStepTwo item1 = new ItemStepTwo();
        item1.setTitle(activity.getString(R.string.vin_photo_accident_traffic));
        item1.setAction(ItemStepTwo.Action.NOTSELECTED);
        item1.setFragment(CameraTrafficAccidentFragment.newInstance());
        item1.setSelected(true);
        items.add(item1);

        ItemStepTwo item2 = new ItemStepTwo();
        item2.setTitle(activity.getString(R.string.vin_second_member_photo_accident_traffic));
        item2.setAction(ItemStepTwo.Action.NOTSELECTED);
        item2.setFragment(CameraTrafficAccidentFragment.newInstance());
        item2.setSelected(true);
        items.add(item2);

        ItemStepTwo item3 = new ItemStepTwo();
        item3.setTitle(activity.getString(R.string.damaged_parts_photo_accident_traffic));
        item3.setAction(ItemStepTwo.Action.ADD);
        item3.setFragment(SelectedDamagedPartsFragment.newInstance());
        item3.setSelected(true);
        items.add(item3);

        ItemStepTwo item4 = new ItemStepTwo();
        item4.setTitle(activity.getString(R.string.damaged_parts_photo_second_accident_traffic));
        item4.setAction(ItemStepTwo.Action.ADD);
        item4.setFragment(SelectedDamagedPartsFragment.newInstance());
        item4.setSelected(true);
        items.add(item4);

        ItemStepTwo item5 = new ItemStepTwo();
        item5.setTitle(activity.getString(R.string.mutual_plan_location_photo_accident_traffic));
        item5.setAction(ItemStepTwo.Action.ADD);
        item5.setFragment(SelectedDamagedPartsFragment.newInstance());
        item5.setSelected(true);
        items.add(item5);

        ItemStepTwo item6 = new ItemStepTwo();
        item6.setTitle(activity.getString(R.string.view_1));
        item6.setAction(ItemStepTwo.Action.PHOTO);
        item6.setFragment(SelectedDamagedPartsFragment.newInstance());
        item6.setSelected(false);
        items.add(item6);

        ItemStepTwo item7 = new ItemStepTwo();
        item7.setTitle(activity.getString(R.string.view_2));
        item7.setAction(ItemStepTwo.Action.PHOTO);
        item7.setFragment(SelectedDamagedPartsFragment.newInstance());
        item7.setSelected(false);
        items.add(item7);

        ItemStepTwo item8 = new ItemStepTwo();
        item8.setTitle(activity.getString(R.string.view_3));
        item8.setAction(ItemStepTwo.Action.PHOTO);
        item8.setFragment(SelectedDamagedPartsFragment.newInstance());
        item8.setSelected(false);
        items.add(item8);

        // item11 and item12 are added before item9, so the row order follows the add calls, not
        // the variable names.
        ItemStepTwo item11 = new ItemStepTwo();
        item11.setTitle(activity.getString(R.string.general_plan));
        item11.setAction(ItemStepTwo.Action.NOTSELECTED);
        item11.setFragment(CameraTrafficAccidentFragment.newInstance());
        item11.setSelected(true);
        items.add(item11);

        ItemStepTwo item12 = new ItemStepTwo();
        item12.setTitle(activity.getString(R.string.goznak));
        item12.setAction(ItemStepTwo.Action.NOTSELECTED);
        item12.setFragment(CameraTrafficAccidentFragment.newInstance());
        item12.setSelected(true);
        items.add(item12);

        ItemStepTwo item9 = new ItemStepTwo();
        item9.setTitle(activity.getString(R.string.other_photos));
        item9.setAction(ItemStepTwo.Action.ADD);
        item9.setSelected(true);
        items.add(item9);


    }

    /**
     * Order matters here: the step listeners must exist before performClick, and items must be
     * filled before the adapter is built over it.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();

        setupStepButtons(rootView);

        // highlight the current step in the step bar
        Button stepTwo = (Button) rootView.findViewById(R.id.stepTwo);
        // Goes through the step-two listener, so the other buttons take their colors from
        // stepsValid and step two shows green if already saved, yellow otherwise, with no
        // navigation.
        stepTwo.performClick();

        // Prevents duplicate rows when this runs again for the same instance after a return from
        // the back stack, because items survives while the view does not.
        if (items.size() == 0)
           populateItems(activity);

        adapter = new StepTwoAdapter(getActivity(), items);
        listView = (ListView) rootView.findViewById(R.id.lvStepTwo);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Hands the tapped row index to the adapter, then notifyDataSetChanged makes the
                // ListView redraw its rows.
                adapter.selectPosition(pos);
                adapter.notifyDataSetChanged();

            }
        });

        Button saveStepButton = rootView.findViewById(R.id.btnSave);
        saveStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The message is wrapped in a green font tag and parsed by HtmlCompat in legacy
                // mode so the toast text shows colored; the gravity places it at the top center
                // with no offset.
                Toast tst = Toast.makeText(activity, HtmlCompat.fromHtml("<font color='#25a846'>"+
                        activity.getString(R.string.step_successfully_saved)+"</font>", HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG);
                tst.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                tst.show();

                // Paints step two green directly and sets the flag, so later recolorings of the
                // bar keep showing step two as valid.
                Button stepTwo = (Button) rootView.findViewById(R.id.stepTwo);
                stepTwo.setBackgroundColor(ContextCompat.getColor(activity, R.color.cs_green));
                stepTwo.setTextColor(Color.WHITE);
                stepsValid.setStepTwoValid(true);

            }
        });

    }

    /**
     * getArguments() returns null for a fragment given no arguments, so this depends on
     * newInstance having been used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sammaryEP = getArguments().getParcelable("sammaryEP");
        stepsValid = getArguments().getParcelable("stepsValid");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.step_two_traffic_accident_fragment, container, false);

        // Looks up the toolbar in the host activity rather than in this layout and hides its
        // update icon; the activity layout must hold both views.
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView updateIcon = (ImageView) toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.GONE);

        return rootView;
    }
}

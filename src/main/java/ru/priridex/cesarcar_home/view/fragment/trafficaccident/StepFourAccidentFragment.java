/*
 * Fourth step of a four-step form: it shows the current date and time, takes a comment and sends
 * the shared summary to the remote service. A SammaryEP and a StepsValid arrive through the
 * arguments and are passed to whichever step fragment a step button opens. onCreate reads the
 * arguments and onCreateView inflates rootView. onActivityCreated then wires the step buttons,
 * clicks the fourth to color the bar, seeds date and time, and sets up the send button. onDateSet
 * and onTimeSet, the picker callbacks, rewrite the same date and time fields that sending reads.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.SammaryEP;

public class StepFourAccidentFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Assigned in onCreateView; onActivityCreated, setupDateTimeViews and the send handler all
     * read it, so they depend on the view having been inflated first.
     */
    public View rootView;

    /**
     * Read from the arguments, updated by the send handler before saving, and handed to the other
     * step fragments when a step button is tapped.
     */
    public SammaryEP summary;

    public StepsValid stepsValid;

    public TextView dateView;

    public TextView timeView;

    /**
     * Null until setupDateTimeViews runs; the send handler concatenates it as it stands.
     */
    public String date;

    public String time;

    public static StepFourAccidentFragment newInstance(SammaryEP sammaryEP, StepsValid stepsValid) {
        // The keys must match those read in onCreate; both objects are stored as Parcelables, so
        // their types have to implement Parcelable.
        StepFourAccidentFragment stepFourAccidentFragment = new StepFourAccidentFragment();
        Bundle args = new Bundle();
        args.putParcelable("sammaryEP", sammaryEP);
        args.putParcelable("stepsValid", stepsValid);
        stepFourAccidentFragment.setArguments(args);
        return stepFourAccidentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for a fragment built through newInstance; one created
        // any other way fails here.
        summary = getArguments().getParcelable("sammaryEP");
        stepsValid = getArguments().getParcelable("stepsValid");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.step_four_accident_fragment, container, false);

        // Depends on the host activity having a toolbar with an updateIcon child; without them
        // findViewById returns null and the next call throws.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupStepButtons(rootView);

        // The listeners must already be set, because performClick runs the step-four listener,
        // which colors all four buttons by validity and opens no other fragment.
        Button stepFourBtn = rootView.findViewById(R.id.stepFour);
        stepFourBtn.performClick();

        // Seeds date and time with the current moment, so a send without touching the pickers uses
        // the time the screen was opened.
        setupDateTimeViews();

        final Activity activity = getActivity();

        TextView dataAccidentValue = rootView.findViewById(R.id.dataAccidentValue);

        TextView timeAccidentValue = rootView.findViewById(R.id.timeAccidentValue);

        final EditText commentAccident = rootView.findViewById(R.id.commentAccident);

        Button sendBtn = rootView.findViewById(R.id.btnSend);

        // The remote service is fetched once here and captured by the click handler below.
        DataProvider dataProvider = DataProvider.getInstance(activity);

        final RemoteService remoteService = dataProvider.getRemoteService();

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isError = false;
                // Only the comment is checked. Whitespace-only text counts as empty, sets the
                // field's error and skips saving.
                if (commentAccident.getText().toString().trim().equals("")) {
                    commentAccident.setError(activity.getString(R.string.empty_field));
                    isError = true;
                }

                if (!isError) {
                    summary.setComment(commentAccident.getText().toString());

                    // Each of the three fields receives one combined string, date and time joined
                    // by a single space, in the shape MM/dd/yyyy HH:mm:ss.
                    summary.setdTPdatetime(date + " " + time);
                    summary.setdTPDate(date + " " + time);
                    summary.setdTPTime(date + " " + time);

                    // Click handlers run on the main thread, so the save call runs there too, and
                    // its getResult() picks which toast is shown.
                    if (remoteService.saveSummary(summary).getResult()){
                        Toast toast = Toast.makeText(activity,
                                HtmlCompat.fromHtml("<font color='#25a846'>" + activity.getString(R.string.step_successfully_saved) + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY),
                                Toast.LENGTH_LONG);
                        // Top-centered with zero offsets, so the toast appears at the top of the
                        // screen rather than in its default place.
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();

                        // A successful save paints the fourth button green with white text. The
                        // StepsValid flag for step four is not changed here, so a later tap on
                        // that button repaints it from the flag.
                        Button stepFourBtn = rootView.findViewById(R.id.stepFour);
                        stepFourBtn.setBackgroundColor(ContextCompat.getColor(activity, R.color.cs_green));
                        stepFourBtn.setTextColor(Color.WHITE);
                    } else {
                        Toast toast = Toast.makeText(
                                activity,
                                HtmlCompat.fromHtml("<font color='#eb1c23'>" + activity.getString(R.string.step_successfully_saved) + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * The date fields and the labels use different formats. date holds "MM/dd/yyyy" and time
     * "HH:mm:ss", while the labels show "dd.MM.yyyy" and "HH:mm".
     */
    public final void setupDateTimeViews() {
        // Kept in fields so onDateSet and onTimeSet can update the labels; those callbacks need
        // this method to have run first.
        dateView = rootView.findViewById(R.id.dataAccidentValue);
        timeView = rootView.findViewById(R.id.timeAccidentValue);

        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();

        // SimpleDateFormat without a Locale uses the device's default locale and time zone for
        // both the stored and the displayed strings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        date = dateFormat.format(currentDate);
        time = new SimpleDateFormat("HH:mm:ss").format(currentDate);

        SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yyyy");
        dateView.setText(formater.format(currentDate));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        formater = new SimpleDateFormat("HH:mm");
        timeView.setText(formater.format(currentDate));
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Each of the first three listeners paints the other buttons green when their step is valid
     * and blue otherwise. It paints its own button green when valid, or yellow with black text
     * when not. It then replaces content_frame with that step's fragment on the back stack,
     * passing the summary and stepsValid. The rootView parameter hides the field of the same name;
     * onActivityCreated passes the field itself.
     */
    public final void setupStepButtons(View rootView){
        final Button stepOne = rootView.findViewById(R.id.stepOne);
        final Button stepTwo = rootView.findViewById(R.id.stepTwo);
        final Button stepThree = rootView.findViewById(R.id.stepThree);
        final Button stepFour = rootView.findViewById(R.id.stepFour);

        // The fragment must be attached when this runs; the three colors are resolved once and
        // captured by every listener.
        final Activity activity = getActivity();
        final int colorBlue = ContextCompat.getColor(activity, R.color.cs_blue);
        final int colorYellow = ContextCompat.getColor(activity, R.color.cs_yellow);
        final int colorGreen = ContextCompat.getColor(activity, R.color.cs_green);

        stepOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepsValid.getStepTwoValid()) {
                    stepTwo.setBackgroundColor(colorGreen);
                    stepTwo.setTextColor(Color.WHITE);
                } else {
                    stepTwo.setBackgroundColor(colorBlue);
                    stepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    stepThree.setBackgroundColor(colorGreen);
                    stepThree.setTextColor(Color.WHITE);
                } else {
                    stepThree.setBackgroundColor(colorBlue);
                    stepThree.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    stepFour.setBackgroundColor(colorGreen);
                    stepFour.setTextColor(Color.WHITE);
                } else {
                    stepFour.setBackgroundColor(colorBlue);
                    stepFour.setTextColor(Color.WHITE);
                }

                // The tapped button is painted last, so its yellow-or-green result overrides
                // nothing else and differs from the blue used for the other unfinished steps.
                if (stepsValid.getStepOneValid())
                {
                    stepOne.setBackgroundColor(colorGreen);
                    stepOne.setTextColor(Color.WHITE);
                }
                else
                {
                    stepOne.setBackgroundColor(colorYellow);
                    stepOne.setTextColor(Color.BLACK);
                }

                // Hands the current summary and stepsValid to the step-one fragment through its
                // factory; the back-stack entry lets Back return to this step.
                StepOneTrafficAccidentFragment stepOneFragment = StepOneTrafficAccidentFragment.newInstance(summary, stepsValid);

                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, stepOneFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        stepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepsValid.getStepOneValid()) {
                    stepOne.setBackgroundColor(colorGreen);
                    stepOne.setTextColor(Color.WHITE);
                } else {
                    stepOne.setBackgroundColor(colorBlue);
                    stepOne.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    stepThree.setBackgroundColor(colorGreen);
                    stepThree.setTextColor(Color.WHITE);
                } else {
                    stepThree.setBackgroundColor(colorBlue);
                    stepThree.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    stepFour.setBackgroundColor(colorGreen);
                    stepFour.setTextColor(Color.WHITE);
                } else {
                    stepFour.setBackgroundColor(colorBlue);
                    stepFour.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepTwoValid()) {
                    stepTwo.setBackgroundColor(colorGreen);
                    stepTwo.setTextColor(Color.WHITE);
                }
                else
                {
                    stepTwo.setBackgroundColor(colorYellow);
                    stepTwo.setTextColor(Color.BLACK);
                }

                StepTwoTrafficAccidentFragment stepTwoFragment = StepTwoTrafficAccidentFragment.newInstance(summary, stepsValid);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, stepTwoFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        stepThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepsValid.getStepOneValid()) {
                    stepOne.setBackgroundColor(colorGreen);
                    stepOne.setTextColor(Color.WHITE);
                } else {
                    stepOne.setBackgroundColor(colorBlue);
                    stepOne.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepTwoValid()) {
                    stepTwo.setBackgroundColor(colorGreen);
                    stepTwo.setTextColor(Color.WHITE);
                } else {
                    stepTwo.setBackgroundColor(colorBlue);
                    stepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepFourValid()) {
                    stepFour.setBackgroundColor(colorGreen);
                    stepFour.setTextColor(Color.WHITE);
                } else {
                    stepFour.setBackgroundColor(colorBlue);
                    stepFour.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    stepThree.setBackgroundColor(colorGreen);
                    stepThree.setTextColor(Color.WHITE);
                }
                else
                {
                    stepThree.setBackgroundColor(colorYellow);
                    stepThree.setTextColor(Color.BLACK);
                }

                // Step three's factory takes two doubles ahead of the shared objects, and this
                // button passes 0d for both.
                StepThreeTrafficAccidentFragment stepThreeFragment = StepThreeTrafficAccidentFragment.newInstance(0d, 0d, summary, stepsValid);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, stepThreeFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        stepFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepsValid.getStepOneValid()) {
                    stepOne.setBackgroundColor(colorGreen);
                    stepOne.setTextColor(Color.WHITE);
                } else {
                    stepOne.setBackgroundColor(colorBlue);
                    stepOne.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepTwoValid()) {
                    stepTwo.setBackgroundColor(colorGreen);
                    stepTwo.setTextColor(Color.WHITE);
                } else {
                    stepTwo.setBackgroundColor(colorBlue);
                    stepTwo.setTextColor(Color.WHITE);
                }

                if (stepsValid.getStepThreeValid()) {
                    stepThree.setBackgroundColor(colorGreen);
                    stepThree.setTextColor(Color.WHITE);
                } else {
                    stepThree.setBackgroundColor(colorBlue);
                    stepThree.setTextColor(Color.WHITE);
                }

                // Unlike the other three, this listener starts no transaction. It runs on the
                // initial performClick from onActivityCreated as well as on taps.
                if (stepsValid.getStepFourValid()) {
                    stepFour.setBackgroundColor(colorGreen);
                    stepFour.setTextColor(Color.WHITE);
                } else {
                    stepFour.setBackgroundColor(colorYellow);
                    stepFour.setTextColor(Color.BLACK);
                }
            }
        });
    }

    /**
     * Replaces date with day, month and year only. The stored form is month-first with "/", the
     * label day-first with ".".
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String daystr;
        // Pads a one-digit day with a zero, so 5 becomes "05".
        if (dayOfMonth < 10) {
            daystr = "0" + Integer.toString(dayOfMonth);
        } else {
            daystr = Integer.toString(dayOfMonth);
        }

        String monthstr;
        // monthOfYear is zero-based, so 0 becomes "01" and 11 becomes "12".
        if (monthOfYear + 1 < 10) {
            monthstr = "0" + Integer.toString(monthOfYear + 1);
        } else {
            monthstr = Integer.toString(monthOfYear + 1);
        }

        // With dayOfMonth 5 and monthOfYear 0, this stores "01/05/" plus the year and shows
        // "05.01." plus the year; time is left as it was.
        date = monthstr + "/" + daystr + "/" + year;
        dateView.setText(daystr + "." + monthstr + "." + year);
    }

    /**
     * Produces the same HH:mm:ss shape that setupDateTimeViews stores, so the send handler joins
     * date and time the same way whichever set them; date is left untouched.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Zero-padded, and the seconds argument is not used. onTimeSet(9, 5, 30) stores
        // "09:05:00" and shows "09:05".
        String hm = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
        time = hm + ":00";
        timeView.setText(hm);
    }
}

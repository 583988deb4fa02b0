/*
 * Shows hour and minute wheels for an autostart time. onCreateView parses the optional "TIME"
 * argument into selectedTime and wires the OK button. onResume sets the title, builds the wheel
 * adapters and moves the wheels to selectedTime's hour and minute, so the wheels exist only after
 * onResume. readSelectedTime joins the wheel values with the current day's date and turns the
 * result back into an "HH:mm" string.
 */
package ru.priridex.cesarcar_home.view.fragment.settings.autostart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.view.TitleManager;

public class AutoStartPickTimeFragment extends Fragment {
	public WheelView hourWheel;
	public WheelView minuteWheel;
	/**
	 * Starts as the moment the fragment is created, so a missing or unparsable "TIME" leaves the
	 * wheels on the current time.
	 */
	public Date selectedTime = new Date();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.auto_start_pick_time_fragment, container, false);

        String selectedTimeString = getArguments().getString("TIME");
        if (selectedTimeString != null) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            try {
                // Parsing only "HH:mm" gives a date on the epoch day in the default zone, e.g.
                // "07:30" becomes 07:30 on 1 January 1970; only the hour and minute are used
                // later.
                selectedTime = timeFormat.parse(selectedTimeString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
		
		// handle top menu item click
	    ((Button) rootView.findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
				readSelectedTime();
	    	}
	    });

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();


        Activity activity = getActivity();
        // Unlike the position argument used by the edit screen, this picks the trinket by the last
        // viewed index stored for the current login.
        int idx = DataProvider.getInstance(activity).createPreferencesService(activity).getLastViewed(DataProvider.getInstance(activity).createPreferencesService(activity).getCredential().getLogin());
        TrinketState curState = StatesInstance.getInstance().getTrinketStates().get(idx);
        String stateName = DataProvider.getInstance(activity).createPreferencesService(activity).getTrinketName(curState.getId());
        if ((stateName == null) || (stateName != null && stateName.length() == 0))
            stateName = curState.getName();

        TitleManager.showTitle(getActivity(), getString(R.string.auto_start) + ":" + stateName);
		
		// apply saved time
		Calendar cal = Calendar.getInstance();
		cal.setTime(selectedTime);
		
		// Looked up through the activity; by onResume the fragment's view is attached to it.
		hourWheel = (WheelView) activity.findViewById(R.id.hour);
		// Values run from 0 to 23 with "%02d" formatting, so 7 shows as "07".
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(activity, 0, 23, "%02d");
		hourAdapter.setItemResource(R.layout.autostart_wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hourWheel.setViewAdapter(hourAdapter);
		
		minuteWheel = (WheelView) activity.findViewById(R.id.mins);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(activity, 0, 59, "%02d");
        minuteAdapter.setItemResource(R.layout.autostart_wheel_text_item);
        minuteAdapter.setItemTextResource(R.id.text);
		minuteWheel.setViewAdapter(minuteAdapter);
		// Only the minute wheel wraps, so scrolling past 59 shows 00 again, while the hour wheel
		// stops at 0 and 23.
		minuteWheel.setCyclic(true);
		
		// Both adapters start at 0, so the item index equals the value, e.g. 14:05 selects hour
		// item 14 and minute item 5.
		hourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setCurrentItem(cal.get(Calendar.MINUTE));
	}

	@SuppressLint("SimpleDateFormat")
	public final String readSelectedTime() {
		String hourString = readWheelValue(hourWheel);
		String minuteString = readWheelValue(minuteWheel);

        // The ":00" seconds are never read: the "yyyy/MM/dd HH:mm" pattern stops after the
        // minutes, and parse(String) ignores trailing text.
        String time = hourString + ":" + minuteString + ":00";
        String datetime = AutoStartRecord.getDayStr() + " " + time;

        // The date part from getDayStr must match "yyyy/MM/dd" for the parse to succeed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        dateFormat.setTimeZone(TimeZone.getDefault());

        Date date = null;
        try {
            date = dateFormat.parse(datetime);

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            timeFormat.setTimeZone(TimeZone.getDefault());
            // Formatting back through "HH:mm" pads the values, e.g. hour "7" and minute "5" give
            // "07:05".
            return timeFormat.format(date);

        } catch (ParseException e) {
            // Text the pattern cannot parse yields an empty string instead of an exception.
            return "";
        }
	}

	// no value is read from the wheel; always yields an empty string
	public final String readWheelValue(WheelView wheel) {
		String resultValue = "";
		
		return resultValue;
	}

}

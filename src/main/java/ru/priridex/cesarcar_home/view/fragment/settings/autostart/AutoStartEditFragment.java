/*
 * Edits one autostart schedule entry held in the static editedRecord. That record is either built
 * from the record passed in the arguments, or made fresh with every day selected, enabled, the
 * device's current time and the trinket at the last viewed index. Tapping the days or time row
 * replaces this screen with the day or time picker on the back stack. On resume it sets the title,
 * wires the delete button and has updateViews show editedRecord's time, days and enabled state.
 * Delete sends a request for savedRecord through AutoStartFragment and then goes back.
 */
package ru.priridex.cesarcar_home.view.fragment.settings.autostart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.view.TitleManager;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;

public class AutoStartEditFragment extends Fragment {
	/**
	 * Static, so it outlives this fragment instance while a picker replaces it; onCreateView
	 * rebuilds it only when createNew is true.
	 */
	public static AutoStartRecord editedRecord = null;
    /**
     * When false on entry, onCreateView keeps the existing editedRecord instead of rebuilding it.
     */
    public static boolean createNew = true;
	/**
	 * Index into the StatesInstance trinket state list, read from the "num" argument; onResume
	 * uses it to choose the title.
	 */
	public int position;
	public View rootView;
	public AutoStartRecord savedRecord = null;

    @Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.auto_start_edit_schedule_fragment, container, false);

        Activity currentActivity = getActivity();
		String[] daysOfWeek = getResources().getStringArray(R.array.days_short);

		// getArguments() must be non-null here; a missing "num" reads as 0.
		position = getArguments().getInt("num");
		savedRecord = getArguments().getParcelable("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");

		if (createNew) {
            // clone edit object from saved schedule
            if (savedRecord != null) {
                editedRecord = new AutoStartRecord(savedRecord);
            }
            // create new record, add all week days as default, time -- current, enabled -- true
            else {
                editedRecord = new AutoStartRecord();
                editedRecord.setDatyOfWeek(daysOfWeek, daysOfWeek);
                editedRecord.setEnabled(true);

                // The last viewed index is looked up by the stored login and picks which trinket
                // state the new record is bound to.
                int idx = DataProvider.getInstance(currentActivity).createPreferencesService(currentActivity).getLastViewed(DataProvider.getInstance(currentActivity).createPreferencesService(currentActivity).getCredential().getLogin());
                TrinketState curState = StatesInstance.getInstance().getTrinketStates().get(idx);
                editedRecord.setTrinketId(curState.getId());

                // get current time
                Date date = new Date();
                // "HH:mm" gives a two-digit 24-hour time, e.g. 9:05 pm becomes "21:05"; it is
                // stored together with the device's default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                editedRecord.setTime(dateFormat.format(date), TimeZone.getDefault());
            }
        }

        // Reset on every call, so a cleared flag skips exactly one rebuild.
        createNew = true;

		// add handlers
		((LinearLayout) rootView.findViewById(R.id.llDaysAutoStart)).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
				Fragment fragment = new AutoStartPickDayFragment();
				Bundle args = new Bundle();
				// The picker gets a null schedule under the same key this fragment reads its own
				// saved record from.
				args.putParcelable("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE", null);
				fragment.setArguments(args);
				// replace plus addToBackStack lets Back return here and run onCreateView again;
				// createNew is true by then, so editedRecord is rebuilt unless the flag was
				// cleared first.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	    	}
	    });
		
		((LinearLayout) rootView.findViewById(R.id.llTimeAutoStart)).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		Fragment fragment = new AutoStartPickTimeFragment();
				Bundle args = new Bundle();
				args.putParcelable("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE", null);
				fragment.setArguments(args);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	    	}
	    });
		
		return rootView;
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

        Activity activity = getActivity();
		// Uses the position argument, not the last viewed index used when creating a record, to
		// pick the trinket for the title.
		int idx = position;
		TrinketState curState = StatesInstance.getInstance().getTrinketStates().get(idx);
		String stateName = DataProvider.getInstance(activity).createPreferencesService(activity).getTrinketName(curState.getId());
		// Falls back to the state's own name when the stored name is null or empty.
		if (stateName == null || (stateName != null && stateName.length() == 0))
			stateName = curState.getName(); 

		TitleManager.showTitle(activity, getString(R.string.auto_start) + ":" + stateName);

		// add handlers
		((Button) rootView.findViewById(R.id.delete_record_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainTabScreen2's instance is passed as the context, so the progress dialog shown
				// by sendDeleteRequest belongs to that activity.
				AutoStartFragment.sendDeleteRequest(savedRecord, MainTabScreen2.getInstance());
                // Goes back at once without waiting for the service result.
                activity.onBackPressed();
			}
		});

		updateViews();
	}

    /**
     * Reads only editedRecord, so it shows whatever onCreateView or a picker last left there; time
     * and days are rendered in the default zone.
     */
    public final void updateViews() {

        String[] shortDays = getResources().getStringArray(R.array.days_short);

        ((TextView) rootView.findViewById(R.id.autoStartTime)).setText(editedRecord.getTime(TimeZone.getDefault()));
        ((TextView) rootView.findViewById(R.id.autoStartDays)).setText(editedRecord.getStringOfSelectedDaysOfWeek(shortDays, TimeZone.getDefault()));
        ((ToggleButton) rootView.findViewById(R.id.toggle_autostart)).setChecked(editedRecord.isEnabled());
    }
}

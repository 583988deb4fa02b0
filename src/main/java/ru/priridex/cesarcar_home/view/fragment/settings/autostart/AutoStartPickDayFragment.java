package ru.priridex.cesarcar_home.view.fragment.settings.autostart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarcar_home.R;

/**
 * Ticks the days of the record the edit screen shows; each tap sets that record's days, which the
 * edit screen keeps when it is rebuilt.
 */
public class AutoStartPickDayFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.auto_start_pick_day_fragment, container, false);
		final String[] daysOfWeek = getResources().getStringArray(R.array.days_short);
		final ListView daysList = (ListView) rootView.findViewById(R.id.lvDaysAutoStart);
		List<String> numberOfDays = AutoStartEditFragment.editedRecord.getNumberOfDays();
		for (int i = 0; i < numberOfDays.size(); i++) {
			daysList.setItemChecked(i, !numberOfDays.get(i).equals("0"));
		}
		daysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> selectedDays = new ArrayList<>();
				for (int i = 0; i < daysOfWeek.length; i++) {
					if (daysList.isItemChecked(i))
						selectedDays.add(daysOfWeek[i]);
				}
				AutoStartEditFragment.editedRecord.setDatyOfWeek(daysOfWeek, selectedDays.toArray(new String[0]));
				AutoStartEditFragment.createNew = false;
			}
		});
		
		return rootView;
	}
}

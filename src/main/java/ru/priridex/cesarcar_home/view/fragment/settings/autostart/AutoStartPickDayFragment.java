/*
 * Inflates the day-picker layout and returns it, reading no arguments and attaching no listeners,
 * although callers pass it a null schedule argument.
 */
package ru.priridex.cesarcar_home.view.fragment.settings.autostart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.priridex.cesarcar_home.R;

public class AutoStartPickDayFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.auto_start_pick_day_fragment, container, false);
		
		return rootView;
	}
}

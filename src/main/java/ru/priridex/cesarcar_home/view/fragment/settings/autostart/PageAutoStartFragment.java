/*
 * Shows one trinket's auto-start schedule as a list page, picking the trinket by the page index
 * into the parcelled TrinketState list from the arguments. onCreateView loads that trinket's
 * records from the StatesInstance singleton, and updateList sorts them by time and rebuilds the
 * adapter's rows, or shows a first-record prompt when there are none. Tapping a row or an add
 * button replaces the content frame with AutoStartEditFragment, passing a record (or null) and the
 * page number. Results arrive as a local broadcast on updateReceiver, which on the UI thread
 * closes the shared progress dialog and either shows an error or applies the change to both the
 * page list and the shared list before refreshing.
 */
package ru.priridex.cesarcar_home.view.fragment.settings.autostart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.adapter.AutoStartAdapter;
import ru.priridex.cesarcar_home.data.adapter.items.ItemAutoStart;
import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;

public class PageAutoStartFragment extends Fragment {
    public Activity activity;

    public View rootView;
    public AutoStartAdapter adapter;
    public ListView listView;
    /**
     * Backing list of the adapter; updateList clears and refills this same object in place, so the
     * adapter built in onCreateView keeps seeing current rows across view recreations.
     */
    public ArrayList<ItemAutoStart> items = new ArrayList<>();
    /**
     * Index into states that picks this page's trinket, e.g. 1 selects the second TrinketState.
     */
    public int pageNumber;
    public ArrayList<TrinketState> states;
    /**
     * This page's records in display order; after updateList sorts them, list position p maps to
     * records.get(p), which openEditFragment relies on.
     */
    public List<AutoStartRecord> records = new ArrayList<>();
    /**
     * Static, so one dialog is shared by every page instance; the update receiver cancels it only
     * if it is non-null and showing.
     */
    public static ProgressDialog progressDialog;
    public RelativeLayout firstRecordLayout;

    /**
     * Stores the page index and states under the keys onCreate reads back; page must be a valid
     * index into states, because onCreateView calls states.get(page).
     */
    public static PageAutoStartFragment newInstance(int page, ArrayList<TrinketState> states) {
        PageAutoStartFragment pageFragment = new PageAutoStartFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", page);
        arguments.putParcelableArrayList("STATES_EXTRA", states);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Requires the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        pageNumber = getArguments().getInt("arg_page_number");
        states = getArguments().getParcelableArrayList("STATES_EXTRA");

        int savedPageNumber = -1;
        ArrayList<TrinketState> savedStates = new ArrayList<>();
        if (savedInstanceState != null) {
            savedPageNumber = savedInstanceState.getInt("save_page_number");
            savedStates = savedInstanceState.getParcelableArrayList("save_states");
        }

        // Registered in onCreate rather than onCreateView so the page still hears results while
        // the edit fragment has replaced its view on the back stack; onDestroy unregisters both
        // receivers.
        LocalBroadcastManager.getInstance(activity).registerReceiver(scheduleReceiver, scheduleFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.auto_start_schedule_page_fragment, container, false);
        rootView = view;
        activity = getActivity();

        TrinketState currentState = states.get(pageNumber);
        // Reloaded from the shared singleton each time the view is created, so returning from the
        // editor shows the current shared state.
        records = StatesInstance.getInstance().getAutoStartRecordsForTrinket(currentState.getId());
        firstRecordLayout = view.findViewById(R.id.first_record_notification);

        adapter = new AutoStartAdapter(getActivity(), items);

        listView = rootView.findViewById(R.id.lvAutoStart);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Выбор пункта
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                openEditFragment(position);
            }
        });

        // Fills the list, or shows the empty-state prompt, right after the view and adapter exist,
        // since updateList touches listView, firstRecordLayout and rootView.
        updateList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = getActivity();
        // Unregisters from the same LocalBroadcastManager instance used in onCreate, ending
        // reception for this fragment.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(scheduleReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the save_ keys that onCreate reads from savedInstanceState.
        outState.putInt("save_page_number", pageNumber);
        outState.putParcelableArrayList("save_states", states);
    }

    /**
     * Takes one of two branches: with null or no records it shows firstRecordLayout, hides the
     * list, wires the create button and clears the rows; otherwise it sorts records in place,
     * builds one ItemAutoStart per record and shows the add button.
     */
    public final void updateList() {
        final FragmentActivity fragmentActivity = getActivity();
        if (records == null || records.isEmpty()) {
            firstRecordLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            rootView.findViewById(R.id.create_record_button)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment fragment = new AutoStartEditFragment();
                            Bundle args = new Bundle();
                            // Unlike openEditFragment, which puts the tapped record under this
                            // key, a null record is stored here, so the editor receives no
                            // existing record.
                            args.putParcelable("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE", null);
                            args.putInt("num", pageNumber);
                            fragment.setArguments(args);
                            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                            // addToBackStack lets Back return to this page, which recreates its
                            // view and reloads records.
                            transaction.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                        }
                    });

            items.clear();
            return;
        }

        // Ordering compares the formatted time strings in the default time zone, so "07:30" sorts
        // before "18:05"; this is chronological only when getTime returns zero-padded fixed-width
        // text.
        Collections.sort(records, new Comparator<AutoStartRecord>() {
            @Override
            public int compare(AutoStartRecord o1, AutoStartRecord o2) {
                return o1.getTime(TimeZone.getDefault()).compareToIgnoreCase(o2.getTime(TimeZone.getDefault()));
            }
        });

        listView.setVisibility(View.VISIBLE);
        firstRecordLayout.setVisibility(View.GONE);

        // Short day names passed to each record to build the row subtitle of selected weekdays.
        String[] daysOfWeek = fragmentActivity.getResources().getStringArray(R.array.days_short);
        items.clear();

        for (AutoStartRecord record : records) {
            ItemAutoStart item = new ItemAutoStart();
            item.setTitle(record.getTime(TimeZone.getDefault()));
            item.setSubtitle(record.getStringOfSelectedDaysOfWeek(daysOfWeek, TimeZone.getDefault()));
            item.setEnabled(record.isEnabled());
            items.add(item);
        }

        // Notifies only after the whole refill so the list redraws once with the new rows.
        adapter.notifyDataSetChanged();

        // The add button is made visible only in the non-empty branch; the empty state uses
        // create_record_button instead.
        rootView.findViewById(R.id.addRecordButton).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.addRecordButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = new AutoStartEditFragment();
                        Bundle args = new Bundle();
                        args.putInt("num", pageNumber);
                        args.putParcelable("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE", null);
                        fragment.setArguments(args);
                        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    }
                });
    }

    /**
     * Updates this page's records and the shared StatesInstance list, matching records by id, then
     * stores the shared list back with setAutoStartRecords. It does not redraw; the caller runs
     * updateList afterwards.
     */
    public final void applyEditAction(AutoStartRecord oldAutoStartRecord, AutoStartRecord newAutoStartRecord,
                                 AutoStartRecord.EDIT_ACTION action) {
        switch (action) {
            case AutoStartRecordAdd:
                // The new record is added once to the shared list, and this page's records are
                // read back for its own trinket; updateList sorts them afterwards.
                ArrayList<AutoStartRecord> addedAutoStartRecords = StatesInstance.getInstance().getAutoStartRecords();
                // Checks ids first so a repeated broadcast for the same new record does not add it
                // twice.
                boolean alreadyAdded = false;
                for (AutoStartRecord record : addedAutoStartRecords) {
                    if (record.getId() == newAutoStartRecord.getId()) {
                        alreadyAdded = true;
                        break;
                    }
                }
                if (!alreadyAdded) {
                    addedAutoStartRecords.add(newAutoStartRecord);
                }
                StatesInstance.getInstance().setAutoStartRecords(addedAutoStartRecords);
                records = StatesInstance.getInstance().getAutoStartRecordsForTrinket(states.get(pageNumber).getId());
                break;
            case AutoStartRecordDelete:
                // Each loop stops right after its first removal, so at most one entry per id is
                // removed from records here.
                for (AutoStartRecord oldRecord : records) {
                    if (oldRecord.getId() == oldAutoStartRecord.getId()) {
                        records.remove(oldRecord);

                        ArrayList<AutoStartRecord> removedAutoStartRecords = StatesInstance.getInstance().getAutoStartRecords();
                        removedAutoStartRecords.remove(oldRecord);
                        StatesInstance.getInstance().setAutoStartRecords(removedAutoStartRecords);
                        break;
                    }
                }

                // Also removes by id from the shared list, so a matching entry is dropped even
                // when it is a different object from the one found in records.
                ArrayList<AutoStartRecord> removedAutoStartRecords = StatesInstance.getInstance().getAutoStartRecords();
                for (AutoStartRecord record : removedAutoStartRecords) {
                    if (record.getId() == oldAutoStartRecord.getId()) {
                        removedAutoStartRecords.remove(record);
                        break;
                    }
                }
                StatesInstance.getInstance().setAutoStartRecords(removedAutoStartRecords);

                break;
            case AutoStartRecordEdit:
                // The edited record is appended at the end rather than put in the old slot;
                // updateList re-sorts it into time order.
                for (AutoStartRecord oldRecord : records) {
                    if (oldRecord.getId() == oldAutoStartRecord.getId()) {
                        records.remove(oldRecord);
                        records.add(newAutoStartRecord);
                        break;
                    }
                }

                ArrayList<AutoStartRecord> editAutoStartRecords = StatesInstance.getInstance().getAutoStartRecords();
                for (AutoStartRecord oldRecord : editAutoStartRecords) {
                    if (oldRecord.getId() == oldAutoStartRecord.getId()) {
                        editAutoStartRecords.remove(oldRecord);
                        editAutoStartRecords.add(newAutoStartRecord);
                        break;
                    }
                }
                StatesInstance.getInstance().setAutoStartRecords(editAutoStartRecords);
                break;
            case AutoStartRecordActiveState:
                // Matched by the new record's id, and only the enabled flag is copied onto the
                // existing objects; their other fields stay as they were.
                for (AutoStartRecord oldRecord : records) {
                    if (oldRecord.getId() == newAutoStartRecord.getId()) {
                        oldRecord.setEnabled(newAutoStartRecord.isEnabled());
                        break;
                    }
                }
                ArrayList<AutoStartRecord> autoStartRecords = StatesInstance.getInstance().getAutoStartRecords();
                for (AutoStartRecord record : autoStartRecords) {
                    if (record.getId() == newAutoStartRecord.getId()) {
                        record.setEnabled(newAutoStartRecord.isEnabled());
                        break;
                    }
                }
                StatesInstance.getInstance().setAutoStartRecords(autoStartRecords);
                break;
        }
    }

    /**
     * Its receiver has an empty body, so broadcasts with this action are received with no effect.
     */
    public IntentFilter scheduleFilter = new IntentFilter("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");
    public BroadcastReceiver scheduleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Opens the editor for records.get(position); this matches the tapped row only because
     * updateList built items in the sorted order of records.
     */
    public final void openEditFragment(int position) {
        AutoStartEditFragment details = new AutoStartEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE", records.get(position));
        args.putInt("num", pageNumber);
        details.setArguments(args);
        // Uses the fragment manager this fragment belongs to, whereas updateList's buttons use the
        // activity's support fragment manager.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, details);
        transaction.addToBackStack(null);
        transaction.commit();
        listView.setItemChecked(position, true);
    }

    /**
     * Carries OLD_RECORD, NEW_RECORD, the EDIT_ACTION, and an ERROR flag with an optional
     * ERROR_MESSAGE.
     */
    public IntentFilter updateFilter = new IntentFilter("com.cesar.home.subaruconnect:UPDATE_AUTOSTART_RECORD");
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final AutoStartRecord oldRecord = intent.getParcelableExtra("OLD_RECORD");
            final AutoStartRecord newRecord = intent.getParcelableExtra("NEW_RECORD");
            final AutoStartRecord.EDIT_ACTION action = (AutoStartRecord.EDIT_ACTION) intent.getSerializableExtra("ACTION");
            final boolean isError = intent.getBooleanExtra("ERROR", false);
            final String errorMessage = intent.getStringExtra("ERROR_MESSAGE");

            if (isError) {
                // Both branches post to the UI thread of the MainTabScreen2 instance, since the
                // dialog and list views are touched there.
                MainTabScreen2.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        // Falls back to the generic server-error string when no message was sent.
                        String message = errorMessage != null ? errorMessage : MainTabScreen2.getInstance().getString(R.string.autostart_server_error);
                        DialogFactory.createMessageDialog(MainTabScreen2.getInstance(), message).show();
                    }
                });
            } else {
                MainTabScreen2.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        // Applies the change before updateList so the rebuilt rows reflect the
                        // updated and re-sorted records.
                        applyEditAction(oldRecord, newRecord, action);
                        updateList();
                    }
                });
            }
        }
    };
}

/*
 * Shows the actions of one trinket, picked by page number from the states list, limited to one
 * day: the day saved in preferences for that trinket, else today. History comes from the
 * controller's list, from a full list broadcast after requestAllHistory asks the service, or from
 * single-item broadcasts merged into a list capped at 10; every path ends in updateHistory, which
 * rebuilds the rows. Receivers are registered in onCreateView and unregistered in onDestroy, and
 * the saved day is cleared on pause and destroy. The bottom menu swaps this page out in the
 * parent's content frame; the map tab checks location permission.
 */
package ru.priridex.cesarcar_home.view.fragment.management.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.PermissionToken;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.controller.MainTabScreenController;
import ru.priridex.cesarcar_home.data.adapter.HistoryAdapter;
import ru.priridex.cesarcar_home.data.adapter.items.ItemHistory;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.utils.ToastUtil;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.CustomDatePicker;
import ru.priridex.cesarcar_home.view.fragment.management.HistoryDetailsFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlLocationFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlManagementFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlPinFragment;

public class PageHistoryFragment extends Fragment {
    public ListView historyList;
    public HistoryAdapter historyAdapter;
    public int pageNumber;
    /**
     * Rows handed to historyAdapter; updateHistory clears and refills this same list rather than
     * replacing it.
     */
    public final ArrayList<ItemHistory> items = new ArrayList<>();
    /**
     * The history entries behind the rows of items, at the same positions.
     */
    public final ArrayList<HistoryItem> shownHistory = new ArrayList<>();
    /**
     * Replaced by the arguments in onCreate and later by statesReceiver; only the entry at
     * pageNumber is read, once in onCreateView, to fix trinketId, and otherwise the list is just
     * passed on to the next screens.
     */
    public ArrayList<TrinketState> states = StatesInstance.getInstance().getTrinketStates();
    public long trinketId;
    /**
     * May be null; updateHistory treats null as no entries, and onCreateView asks the service for
     * the full list when it is null.
     */
    public List<HistoryItem> history = MainTabScreenController.getHistoryItems();
    public TextView emptyView;
    public View rootView;
    public Activity hostActivity;
    /**
     * Holds the per-trinket filter day; created in onCreateView, and read by every updateHistory
     * call.
     */
    public PreferencesService preferences;
    public TextView otherDateButton;

    /**
     * Replaces the whole history with the broadcast list, which is null if the extra is missing,
     * then rebuilds the rows on the UI thread.
     */
    public final BroadcastReceiver allHistoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            history = intent.getParcelableArrayListExtra("ALL_HISTORY_EXTRA");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHistory(trinketId);
                }
            });
        }
    };

    /**
     * Unlike the other two actions, this one is not prefixed with the package name.
     */
    public final IntentFilter allHistoryFilter = new IntentFilter("com.cesar.home.subaruconnect.dataprovider.getallhistory");

    /**
     * Merges one updated entry into history: an entry with the same id is swapped in place,
     * otherwise the new one goes to the front; either way the list is cut back to its first 10.
     */
    public final BroadcastReceiver historyItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final HistoryItem item = intent.getParcelableExtra("HISTORY_ITEM");
            if (item != null) {
                if (history == null) {
                    history = new ArrayList<>();
                }
                for (HistoryItem historyItem : history) {
                    if (historyItem.getId() == item.getId()){
                        // Adding at the old entry's index pushes it one place down, then
                        // remove(Object) drops the first element equal to it; the return below is
                        // needed because stepping this for-each iterator after the list changed
                        // would throw ConcurrentModificationException.
                        history.add(history.indexOf(historyItem), item);
                        history.remove(historyItem);
                        while (history.size() > 10){
                            history.remove(history.size() - 1);
                        }
                        refreshHistoryView();
                        return;
                    }
                }
                // Example: with 10 entries and an unknown id, the insert makes 11 and the loop
                // below drops the last one, leaving 10.
                history.add(0, item);
                while (history.size() > 10){
                    history.remove(history.size() - 1);
                }
                refreshHistoryView();
            }
        }

        // Posts updateHistory to the UI thread through the activity, so getActivity() must still
        // be non-null when a broadcast arrives.
        public final void refreshHistoryView() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHistory(trinketId);
                }
            });
        }
    };

    /**
     * Only swaps the list passed on to other screens; trinketId and the shown rows stay as they
     * are.
     */
    public final BroadcastReceiver statesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");
        }
    };

    /**
     * Supplies the arguments onCreate reads; onCreate dereferences getArguments(), so the fragment
     * must be created with them.
     */
    public static PageHistoryFragment newInstance(int pageNumber, ArrayList<TrinketState> states) {
        PageHistoryFragment pageFragment = new PageHistoryFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", pageNumber);
        arguments.putParcelableArrayList("STATES_EXTRA", states);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageNumber must be a valid index into states, since onCreateView reads
        // states.get(pageNumber).
        pageNumber = getArguments().getInt("arg_page_number");
        states = getArguments().getParcelableArrayList("STATES_EXTRA");
        String createMessage = "onCreate: " + pageNumber;

        int savedPageNumber = -1;
        if (savedInstanceState != null) {
            savedPageNumber = savedInstanceState.getInt("save_page_number");
            savedInstanceState.getParcelableArrayList("save_states");
        }
        String savedMessage = "savedPageNumber = " + savedPageNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first because requestAllHistory, the receivers and the listeners below all use it.
        hostActivity = getActivity();
        String packageName = hostActivity.getApplicationContext().getPackageName();
        IntentFilter statesFilter = new IntentFilter(packageName + ":com.cesar.home.dataprovider.getobjects");


        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(statesReceiver,
                statesFilter);
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(allHistoryReceiver,
                allHistoryFilter);
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(historyItemReceiver,
                new IntentFilter(packageName + ":view.SHOW_STATUS_VIEW"));

        // The service is asked for the full list only when none was available; until its broadcast
        // arrives, updateHistory shows the empty label.
        if (history == null){
            requestAllHistory();
        }
        rootView = inflater.inflate(R.layout.page_history_fragment, container, false);

        // trinketId is fixed here from this page's state and serves as both the row filter and the
        // preference key from now on.
        TrinketState trinketState = states.get(pageNumber);
        preferences = DataProvider.getInstance(hostActivity)
                .createPreferencesService(hostActivity);
        trinketId = trinketState.getId();

        historyAdapter = new HistoryAdapter(hostActivity, items);
        emptyView = rootView.findViewById(R.id.notEvents);
        historyList = rootView.findViewById(R.id.lvHistory);
        historyList.setAdapter(historyAdapter);

        // клик по списку
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // выбранный пункт
                historyAdapter.setSelectedPosition(position);
                // перерисовываем список
                historyAdapter.notifyDataSetChanged();

                // position indexes shownHistory, which updateHistory fills in step with the rows.
                openHistoryDetails(position);
            }
        });


        // Runs before the date button is set up, so this first rebuild reads the saved day
        // straight from preferences.
        updateHistory(trinketId);

        // The host activity's toolbar must contain updateIcon; this page hides it.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.GONE);

        otherDateButton = rootView.findViewById(R.id.btnOtherDate);

        // The label shows the saved day, or today as dd.MM.yyyy in the device time zone when none
        // is saved.
        String date = preferences.getHistoryDate(trinketId);
        if (date == null || date.isEmpty()) {
            DateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");
            fmt.setTimeZone(TimeZone.getDefault());
            date = fmt.format(new Date());
        }

        String label = hostActivity.getString(R.string.other_date);
        otherDateButton.setText(date + "\n" + label);
        otherDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherDateButton.setBackground(hostActivity.getDrawable(R.drawable.map_mylocation_yellow));
                // Flashes the button yellow for 100 ms. The reset is posted through the button,
                // and ButtonLocationTimerTask runs it on the UI thread.
                otherDateButton.postDelayed(new ButtonLocationTimerTask(), 100);

                CustomDatePicker customDatePicker = new CustomDatePicker(getActivity(), CustomDatePicker.YEAR_MONTH_DAY);

                Calendar c = Calendar.getInstance();
                int maxYear = c.get(Calendar.YEAR);
                int day = c.get(Calendar.DATE);
                int month = c.get(Calendar.MONTH);
                // Only last year and this year can be picked; Calendar.MONTH counts from 0, so the
                // preselected month is month + 1, e.g. March is 2 and becomes 3.
                customDatePicker.setYearRange(maxYear - 1, maxYear);
                customDatePicker.setSelectedDate(maxYear, month + 1, day);

                customDatePicker.setAccentColor(ContextCompat.getColor(hostActivity, R.color.cs_blue));
                customDatePicker.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.cs_background));
                customDatePicker.setTextColor(ContextCompat.getColor(hostActivity, R.color.cs_white));
                customDatePicker.setLabelTextColor(ContextCompat.getColor(hostActivity, R.color.cs_white));
                customDatePicker.setDividerColor(ContextCompat.getColor(hostActivity, R.color.cs_blue));
                customDatePicker.setOnDatePickListener(new CustomDatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onYearMonthDayPicked(String year, String month, String day) {
                        // Built as day.month.year from the picker's strings; isDifferentDay later
                        // parses it with a dd.MM.yyy pattern.
                        String date = day + "." + month + "." + year;

                        // Saved per trinket so updateHistory reads it back as the filter; it lasts
                        // only until onPause clears it.
                        DataProvider.getInstance(hostActivity).createPreferencesService(hostActivity)
                                .setHistoryDate(trinketId, date);
                        ToastUtil.showSuccess(hostActivity.getString(R.string.change_date_calendar_msg), hostActivity);
                        String label = hostActivity.getString(R.string.other_date);
                        otherDateButton.setText(date + "\n" + label);
                        updateHistory(trinketId);
                    }
                });
                customDatePicker.show();
            }
        });

        // bottom menu setup
        setupBottomMenu(rootView);

        ((ImageButton)rootView.findViewById(R.id.ib_bottom_menu_button_history)).performClick();

        return rootView;
    }

    /**
     * Each tab listener sets its own button to the pressed drawable and the others to normal;
     * control and info then replace the content frame with their screen, passing states and adding
     * the change to the back stack, while history only restyles.
     */
    public final void setupBottomMenu(View rootView) {
        final ImageButton controlButton = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_control);
        final ImageButton historyButton = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_history);
        final ImageButton infoButton = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_info);
        final ImageButton mapButton = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_map);

        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlButton.setBackgroundResource(R.drawable.bottom_menu_button_control_pressed);
                historyButton.setBackgroundResource(R.drawable.bottom_menu_button_history);
                infoButton.setBackgroundResource(R.drawable.bottom_menu_button_info);
                mapButton.setBackgroundResource(R.drawable.bottom_menu_button_map);

                ScreenControlManagementFragment nextFragment = new ScreenControlManagementFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelableArrayList("STATES_EXTRA", states);
                nextFragment.setArguments(arguments);
                // getParentFragment() is dereferenced, so this page must be a child fragment; the
                // replace runs in the parent's own fragment manager.
                getParentFragment().getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, nextFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyButton.setBackgroundResource(R.drawable.bottom_menu_button_history_pressed);
                controlButton.setBackgroundResource(R.drawable.bottom_menu_button_control);
                infoButton.setBackgroundResource(R.drawable.bottom_menu_button_info);
                mapButton.setBackgroundResource(R.drawable.bottom_menu_button_map);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoButton.setBackgroundResource(R.drawable.bottom_menu_button_info_pressed);
                controlButton.setBackgroundResource(R.drawable.bottom_menu_button_control);
                historyButton.setBackgroundResource(R.drawable.bottom_menu_button_history);
                mapButton.setBackgroundResource(R.drawable.bottom_menu_button_map);

                ScreenControlPinFragment nextFragment = new ScreenControlPinFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelableArrayList("STATES_EXTRA", states);
                nextFragment.setArguments(arguments);
                getParentFragment().getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, nextFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // PermissionButtonListener receives the four buttons so that the grant path can restyle
        // them.
        mapButton.setOnClickListener(new PermissionButtonListener(this, mapButton, controlButton, historyButton, infoButton));
    }

    /**
     * Compares calendar days in the device time zone by formatting endDate with the same pattern
     * and parsing both strings, which drops the time of day. Example: checkDate 05.03.2024 and a
     * timestamp at 14:30 that day both parse to that midnight, so the result is false; a timestamp
     * on 06.03.2024 gives true. A string that does not parse returns false, so its entries are
     * shown.
     */
    @SuppressLint("SimpleDateFormat")
    public final boolean isDifferentDay(String checkDate, long endDate){
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyy");
        try {
            sdf.setTimeZone(TimeZone.getDefault());
            Date messageDate = sdf.parse(checkDate);
            Date deviceDate = sdf.parse(sdf.format(endDate));
            return (messageDate.after(deviceDate) || messageDate.before(deviceDate));
        } catch (ParseException ignore) {
        }
        return false;
    }

    /**
     * Asks TrinketStateService2 for the full history; nothing is returned here, and history
     * changes only when a broadcast arrives.
     */
    public final void requestAllHistory(){
        Intent dataRequest = new Intent(hostActivity, TrinketStateService2.class);
        dataRequest.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        dataRequest.putExtra("DATAREQUEST_TYPE", "ALL_HISTORY_EXTRA");
        TrinketStateService2.enqueueWorking(hostActivity, dataRequest);
    }

    /**
     * Maps status 0 to wait, 1 to ok, and every other value, negatives included, to the error
     * icon.
     */
    public final int getStatusIcon(int i){
        if (i == 0){
            return R.drawable.action_status_wait;
        } else if (i == 1){
            return R.drawable.action_status_ok;
        } else {
            return R.drawable.action_status_error;
        }
    }

    /**
     * Keeps entries of the given trinket whose timestamp falls on the filter day, filling items
     * and shownHistory in step so one row position indexes both. A null history yields no rows.
     * With no rows the list is hidden and the empty label shown; notifyDataSetChanged runs either
     * way so the adapter sees a cleared list too.
     */
    public final void updateHistory(long trinketId){
        items.clear();
        shownHistory.clear();
        for (HistoryItem historyItem : history != null ? history : new ArrayList<HistoryItem>()) {
            // The filter day is worked out again for each entry; a saved day overrides today.
            String date = Utils.formatDate("dd.MM.yyy", Calendar.getInstance().getTimeInMillis());
            String filterDate = preferences.getHistoryDate(this.trinketId);
            if (filterDate != null) {
                date = filterDate;
            }

            if (historyItem.getTrinketID() == trinketId &&
                    !isDifferentDay(date, historyItem.getDate())) {
                ItemHistory item = new ItemHistory();
                item.setTitle(historyItem.getAction(hostActivity));
                item.setDate(Utils.formatDate("HH:mm dd.MM.yyyy", historyItem.getDate()));
                // setCount receives the drawable id chosen by getStatusIcon.
                item.setCount(getStatusIcon(historyItem.getStatus()));
                items.add(item);
                shownHistory.add(historyItem);
            }
        }
        if (items.isEmpty()){
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the details screen for the entry behind the tapped row, passing its id and the entry;
     * the extra put after setArguments still arrives because it goes into the same Bundle object.
     */
    public final void openHistoryDetails(int position) {
        Fragment nextFragment = new HistoryDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("id", shownHistory.get(position).getId());
        nextFragment.setArguments(arguments);
        arguments.putParcelable("HISTORY_ITEM_EXTRA", shownHistory.get(position));
        getParentFragment().getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(null)
                .commit();
        historyList.setItemChecked(position, true);
    }

    /**
     * Called by PermissionResultListener once location permission is granted: restyles the tabs
     * with map pressed and shows the location screen with the states from StatesInstance rather
     * than this page's field. commitAllowingStateLoss lets the transaction run even if the host
     * state was saved before the permission result came in.
     */
    public void openLocationScreen(String permissionName, ImageButton mapButton, ImageButton controlButton, ImageButton historyButton, ImageButton infoButton) {
        mapButton.setBackgroundResource(R.drawable.bottom_menu_button_map_pressed);
        controlButton.setBackgroundResource(R.drawable.bottom_menu_button_control);
        historyButton.setBackgroundResource(R.drawable.bottom_menu_button_history);
        infoButton.setBackgroundResource(R.drawable.bottom_menu_button_info);
        Fragment nextFragment = new ScreenControlLocationFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("STATES_EXTRA",
                StatesInstance.getInstance().getTrinketStates());
        nextFragment.setArguments(arguments);
        getParentFragment().getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void handlePermissionDenied(String permissionName, boolean permanentlyDenied) {
    }

    /**
     * Explains the location request in a dialog; OK resumes the pending Dexter request through the
     * token and Cancel stops it.
     */
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_rationale_title).setMessage(R.string.permission_rationale_message).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.cancelPermissionRequest();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.continuePermissionRequest();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                token.cancelPermissionRequest();
            }
        }).show();
    }

    /**
     * Clears this trinket's saved day and unregisters the three receivers from onCreateView; both
     * steps are guarded because onCreateView may never have run.
     */
    @Override
    public void onDestroy() {
        if (preferences != null) {
            preferences.setHistoryDate(trinketId, null);
        }
        String destroyMessage = "onDestroy: PageHistoryFragment" + pageNumber;
        if (hostActivity != null) {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(statesReceiver);
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(allHistoryReceiver);
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(historyItemReceiver);
        }
        super.onDestroy();
    }

    /**
     * Saved under the keys onCreate looks for in savedInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("save_page_number", pageNumber);
        outState.putParcelableArrayList("save_states", states);
        super.onSaveInstanceState(outState);
    }

    /**
     * After a pause the saved day has been cleared, so this rebuild filters by today.
     */
    @Override
    public void onResume() {
        super.onResume();
        String resumeMessage = "onResume: PageHistoryFragment" + pageNumber;
        updateHistory(trinketId);
    }

    /**
     * Drops the picked day, so it applies only while the page stays in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        preferences.setHistoryDate(trinketId, null);
    }

    /**
     * Restores the date button's normal background after the yellow flash; its constructor is
     * private, so only this fragment creates it.
     */
    public class ButtonLocationTimerTask extends TimerTask {
        private ButtonLocationTimerTask() {
        }

        @Override
        public void run() {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    otherDateButton.setBackground(hostActivity.getDrawable(R.drawable.map_mylocation));
                }
            });
        }
    }

}

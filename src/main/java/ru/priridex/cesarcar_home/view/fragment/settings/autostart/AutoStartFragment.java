/*
 * Shows one autostart page per trinket state in a ViewPager with a circle indicator, and sets the
 * toolbar title to the selected trinket's stored name. Deleting a record goes through the static
 * sendDeleteRequest, which hands a command to TrinketStateService2 and shows a progress dialog
 * kept in a static field. When resultReceiver gets a result, it switches to MainTabScreen2's UI
 * thread and closes that dialog. It then either shows an error message or calls applyRecordAction.
 * That method applies a delete, edit, enable change or add both to the local records list and to
 * the record list held by StatesInstance.
 */
package ru.priridex.cesarcar_home.view.fragment.settings.autostart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.adapter.ViewPagerAutoStartAdapter;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;
import ru.cyvitra.CirclePageIndicator;

public class AutoStartFragment extends Fragment {
	/**
	 * Local list of schedule entries, which applyRecordAction changes in step with the
	 * StatesInstance list.
	 */
	public List<AutoStartRecord> records = new ArrayList<>();
	public CirclePageIndicator pageIndicator;
	/**
	 * Read from the "STATES_EXTRA" argument; page positions index directly into this list.
	 */
	public ArrayList<TrinketState> states;
    public Activity hostActivity;

    /**
     * Static, so the static sendDeleteRequest and the receiver share one dialog; only the most
     * recently shown dialog is held.
     */
    public static ProgressDialog progressDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hostActivity = getActivity();

		View rootView = inflater.inflate(R.layout.auto_start_schedule_fragment, container, false);
		
		states = getArguments().getParcelableArrayList("STATES_EXTRA");

		// bind pages
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pagerAutoStart);
		// The adapter gets the same states list, so the page count and the indices used by
		// onPageSelected come from one source.
		viewPager.setAdapter(new ViewPagerAutoStartAdapter(getChildFragmentManager(), states));
		
		pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicatorPin);
		pageIndicator.setViewPager(viewPager);
		viewPager.addOnPageChangeListener(pageChangeListener);

	    // init customizable paged indicator
	    final float density = getResources().getDisplayMetrics().density;
        // Converts 6 dp to pixels, e.g. density 2.0 gives a 12 px radius.
        pageIndicator.setRadius(6.0f * density);
        // Opaque white ARGB for the unselected dots.
        pageIndicator.setPageColor(0xFFFFFFFF);
        pageIndicator.setFillColor(Color.parseColor("#0050b3"));

        // Called directly so the title shows the first trinket's name before any swipe.
        pageChangeListener.onPageSelected(0);
		
		return rootView;
	}

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int arg0) { }
		public void onPageScrolled(int arg0, float arg1, int arg2) { }

		public void onPageSelected(int pos) {
			// pos is used unchanged as an index into states.
			TrinketState curState = states.get(pos);
			// Unlike the edit screen, there is no fallback to the state's own name, so a null or
			// empty stored name is shown as it is.
			String stateName = DataProvider.getInstance(hostActivity).createPreferencesService(hostActivity).getTrinketName(curState.getId());
			((TextView) ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title)).setText(stateName);

			pageIndicator.notifyDataSetChanged();
		}
		
	};

    public BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {
            // The extra names match those sendDeleteRequest puts; a delete request carries no
            // NEW_RECORD, so newRecord is null in that case.
            final AutoStartRecord oldRecord = intent.getParcelableExtra("OLD_RECORD");
            final AutoStartRecord newRecord = intent.getParcelableExtra("NEW_RECORD");
            final AutoStartRecord.EDIT_ACTION action = (AutoStartRecord.EDIT_ACTION) intent.getSerializableExtra("ACTION");

            // A missing ERROR extra counts as success.
            final boolean error = intent.getBooleanExtra("ERROR", false);
            final String errorMessage = intent.getStringExtra("ERROR_MESSAGE");

            if (error) {
                // Posting to MainTabScreen2's UI thread makes the dialog calls run on the thread
                // that owns that activity's windows.
                MainTabScreen2.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null and isShowing checks allow a result to arrive when no dialog
                        // was shown or it was already closed.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.cancel();

                        String errorMsg = errorMessage;
                        // Uses a generic server error string when the service sent no message.
                        if (errorMsg == null) {
                            errorMsg = MainTabScreen2.getInstance().getString(R.string.autostart_server_error);
                        }
                        DialogFactory.createMessageDialog(MainTabScreen2.getInstance(), errorMsg).show();
                    }

                });
            }
            else {
                MainTabScreen2.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.cancel();
                        // The dialog is closed first; action must be non-null, because a switch on
                        // a null enum throws NullPointerException.
                        applyRecordAction(oldRecord, newRecord, action);
                    }

                });
            }
        }

    };

    /**
     * Finds entries by comparing ids with oldRecord's id, or with newRecord's id for an enable
     * change, and writes the singleton list back after each change.
     */
    public final void applyRecordAction(AutoStartRecord oldRecord, AutoStartRecord newRecord, AutoStartRecord.EDIT_ACTION action) {
        switch (action) {
            case AutoStartRecordDelete:
                for (AutoStartRecord record: records) {
                    if (record.getId() == oldRecord.getId()) {
                        // Each removal inside a for-each is followed at once by break, so the
                        // iterator never advances after the list changes and no
                        // ConcurrentModificationException occurs.
                        records.remove(record);
                        // update singleton
                        ArrayList<AutoStartRecord> singleRecords = StatesInstance.getInstance().getAutoStartRecords();
                        // Removes the same object from the StatesInstance list; the block after
                        // the loop then searches that list by id as well.
                        singleRecords.remove(record);
                        StatesInstance.getInstance().setAutoStartRecords(singleRecords);

                        break;
                    }
                }
                {
                    // update singleton
                    ArrayList<AutoStartRecord> singleRecords = StatesInstance.getInstance().getAutoStartRecords();
                    // Only the first entry with a matching id is removed.
                    for (AutoStartRecord record : singleRecords) {
                        if (record.getId() == oldRecord.getId()) {
                            singleRecords.remove(record);
                            break;
                        }
                    }
                    StatesInstance.getInstance().setAutoStartRecords(singleRecords);
                }
                break;

            case AutoStartRecordEdit:
                for (AutoStartRecord record: records) {
                    if (record.getId() == oldRecord.getId()) {
                        // The old entry is removed and newRecord appended, so an edited record
                        // moves to the end, e.g. editing the first of three entries leaves it
                        // third.
                        records.remove(record);
                        records.add(newRecord);
                        break;
                    }
                }
                {
                    // update singleton
                    ArrayList<AutoStartRecord> singleRecords = StatesInstance.getInstance().getAutoStartRecords();
                    for (AutoStartRecord record : singleRecords) {
                        if (record.getId() == oldRecord.getId()) {
                            singleRecords.remove(record);
                            singleRecords.add(newRecord);
                            break;
                        }
                    }
                    StatesInstance.getInstance().setAutoStartRecords(singleRecords);
                }
                break;

            case AutoStartRecordActiveState:
                for (AutoStartRecord record: records) {
                    if (record.getId() == newRecord.getId()) {
                        // Only the enabled flag is copied onto the existing object; its other
                        // fields stay as they were.
                        record.setEnabled(newRecord.isEnabled());
                        break;
                    }
                }
                {
                    // update singleton
                    ArrayList<AutoStartRecord> singleRecords = StatesInstance.getInstance().getAutoStartRecords();
                    for (AutoStartRecord record : singleRecords) {
                        if (record.getId() == newRecord.getId()) {
                            record.setEnabled(newRecord.isEnabled());
                            break;
                        }
                    }
                    StatesInstance.getInstance().setAutoStartRecords(singleRecords);
                }
                break;

            case AutoStartRecordAdd:
                // Appended to both lists with no check for an existing id, so a repeated add
                // result gives duplicates.
                records.add(newRecord);
                {
                    // update singleton
                    ArrayList<AutoStartRecord> singleRecords = StatesInstance.getInstance().getAutoStartRecords();
                    singleRecords.add(newRecord);
                    StatesInstance.getInstance().setAutoStartRecords(singleRecords);
                }
                break;

            // Any other action leaves both lists untouched.
            default:
                break;
        }
    }

    /**
     * Caller passes the context the request is enqueued with and the dialog is shown on; the edit
     * screen passes MainTabScreen2's instance.
     */
    public static void sendDeleteRequest(AutoStartRecord record, Context context) {
        Intent intent = new Intent(context, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        // Deletion is sent as the general autostart update command, and the ACTION extra says
        // which change to make.
        intent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_AUTOSTART_UPDATE.toString());
        intent.putExtra("OLD_RECORD", record);
        intent.putExtra("ACTION", AutoStartRecord.EDIT_ACTION.AutoStartRecordDelete);
        TrinketStateService2.enqueueWorking(context, intent);
        // Shown after enqueueing and stored in the static field so the receiver can cancel it; the
        // message is fixed English text rather than a string resource.
        progressDialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
    }

}

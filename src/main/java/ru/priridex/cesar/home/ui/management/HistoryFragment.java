/*
 * Shows the history records of a pin for a date range in a list, with pull-to-refresh, a refresh
 * icon handed over by the host, two date pickers and a two-choice segment (default range or custom
 * period). onCreate opens a Realm instance, finds the pin and sets the range to the past week, and
 * onCreateView wires the views and starts the first load. Every load goes through reloadHistory,
 * which asks HistoryModel for data and listens to its error and success streams. On success,
 * handleHistoryResult reads the rows back through HistoryLoader into the adapter. The shared
 * dateRange is changed by the pickers and the segment, each followed by a reload, and the static
 * filterVisibility property drives the filter panel while the fragment is started.
 */
package ru.priridex.cesar.home.ui.management;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravera.android.androidframework.util.Property;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.realm.Realm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.adapters.NewHistoryAdapter;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate;
import ru.priridex.cesar.home.model.DateRange;
import ru.priridex.cesar.home.model.HistoryModel;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.CalendarUtils;
import ru.priridex.cesar.home.util.CapUtils;
import ru.priridex.cesar.home.util.HistoryLoader;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class HistoryFragment extends Fragment implements FragmentWithUpdate {

    /**
     * Static, so one value is shared by every instance of this fragment and outlives each of them.
     * onStart maps it to the filter panel's visibility.
     */
    public static Property<Boolean> filterVisibility = new Property<>(false);
    public final NewHistoryAdapter adapter = new NewHistoryAdapter();
    public SegmentedGroup segmentedGroup;
    public LinearLayout dateFromLayout;
    public LinearLayout dateToLayout;
    public TextView errorView;
    public RecyclerView historyList;
    public SwipeRefreshLayout swipeRefresh;
    public PinModelRealm pin;
    /**
     * Current range for loads. Both pickers, the segment listener and reloadHistory read or write
     * it, and bindDateViews prints it.
     */
    public final DateRange dateRange = new DateRange();
    public TextView dateFromView;
    public TextView dateToView;
    public View filterView;
    /**
     * Holds the error and success subscriptions of the current load. reloadHistory clears it
     * before each new load, and onDestroy clears it at the end.
     */
    public final CompositeSubscription subscriptions = new CompositeSubscription();
    public final CompositeSubscription filterSubscriptions = new CompositeSubscription();
    /**
     * Opened in onCreate and closed in onDestroy. Both HistoryModel and HistoryLoader read through
     * it, during the load and while its result is handled.
     */
    public Realm realm;
    public View rootView;

    /**
     * Null until setPreviewImage is called, and null again after startUpdates. While it is null,
     * starting and stopping the refresh animation do nothing, including the swipe spinner.
     */
    public ImageView refreshIcon = null;


    /**
     * The given text only decides whether to act: any non-empty text shows the fixed loading-error
     * string, not the text itself. isAdded guards getString, which needs an attached context.
     */
    private void showLoadError(String errorText) {
        if (!errorText.isEmpty() && isAdded()) {
            errorView.setText(getString(R.string.history_error_loading_data));
            errorView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            stopRefreshAnimation();
        }
    }

    private void onDelayedStop() {
        stopRefreshAnimation();
    }


    /**
     * Runs for each success emission. A true result schedules the spinner stop 500 ms later on the
     * main handler, then rereads the range's rows from Realm and hands them to the adapter with
     * localized labels for today and yesterday. A false result changes nothing. A null Boolean
     * throws on unboxing and, like any other exception here, ends in showLoadError.
     */
    private void handleHistoryResult(Handler handler, Boolean result) {

        try {
            if (result) {
                handler.postDelayed(this::onDelayedStop, 500);

                String today = getString(R.string.today);
                String yesterday = getString(R.string.yesterday);
                HistoryLoader loader = new HistoryLoader(pin, realm);

                adapter.addHistoryItems(loader.getData(dateRange), today, yesterday);

                // An empty result is shown as the missing-history message in place of the list,
                // not as a loading error.
                if(adapter.getItemCount() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getString(R.string.history_missing_history));
                    historyList.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                    errorView.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            showLoadError(String.valueOf(e));
        }

    }

    /**
     * reloadHistory also starts the animation itself, so the icon spins either way.
     */
    private void onRefreshIconClick(View view) {
        String tag = "onResume" + pin.getPin();
        startRefreshAnimation();
        reloadHistory();
    }

    /**
     * No arguments are set here; onCreate finds the pin through ArgsWorker.
     */
    public static Fragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * The host hands over its refresh icon. Any running animation is cleared and the icon enabled
     * so it starts idle, and a tap on it reloads the history.
     */
    @Override
    public void setPreviewImage (ImageView refreshIcon){
        this.refreshIcon = refreshIcon;
        this.refreshIcon.clearAnimation();
        this.refreshIcon.setEnabled(true);

        this.refreshIcon.setOnClickListener(this::onRefreshIconClick);
    }

    /**
     * Reloads, then asks the host activity, cast to MainTabScreen, to set its tab title.
     * getActivity is null when the fragment is detached, and the title step is then skipped.
     */
    @Override
    public void refreshContent() {
        reloadHistory();
        MainTabScreen mainTabScreen = (MainTabScreen) getActivity();
        if (mainTabScreen != null) {
            mainTabScreen.setTitleForTab(7);
        }
    }

    public final void setDateText(TextView targetView, Date date) {
        // Formats with the app's locale as a two-digit day and month and a four-digit year. For
        // example, day 5 of month 3 gives "05.03." followed by the year.
        DateFormat format = new SimpleDateFormat("dd.MM.yyyy", MyApp.instance.getLocale());
        String dateStr = format.format(date);
        targetView.setText(dateStr);
    }

    public final void showDatePicker(DatePickerDialog.OnDateSetListener listener, Date minDate, Date maxDate, Date selectedDate) {
        // Calendar months are zero-based, which is what DatePickerDialog expects, so the fields
        // pass through unchanged.
        Calendar c = Calendar.getInstance();
        c.setTime(selectedDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerStyle, listener, year, month, day);
        DatePicker datePicker = dialog.getDatePicker();
        // A bound that falls on today's day of year is replaced by the end of today, so all of
        // today stays selectable. Only the day-of-year number is compared, not the year. The
        // to-picker's max is always now, so it always becomes 23:59:59.999 today.
        if (getDayOfYear(minDate) != getDayOfYear(new Date()))
            datePicker.setMinDate(minDate.getTime());
        else datePicker.setMinDate(getEndOfToday().getTime());
        if (getDayOfYear(maxDate) != getDayOfYear(new Date()))
            datePicker.setMaxDate(maxDate.getTime());
        else datePicker.setMaxDate(getEndOfToday().getTime());
        dialog.show();

    }

    public final void showFromDatePicker(TextView targetView) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // After a pick, the label, the range and the list are updated in that order.
                Date selectedDate = CalendarUtils.createFromInt(year, month, day);
                setDateText(targetView, selectedDate);

                dateRange.setFromDate(selectedDate);
                reloadHistory();
            }
        };
        // The earliest selectable date is two weeks before now and the latest is the current to
        // date. The picker opens on the current from date.
        showDatePicker(listener, getMinFromDate(), dateRange.getToDate(), dateRange.getFromDate());
    }

    public final void showToDatePicker(TextView targetView) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date selectedDate = CalendarUtils.createFromInt(year, month, day);
                setDateText(targetView, selectedDate);

                dateRange.setToDate(selectedDate);
                reloadHistory();
            }
        };
        // The selection cannot go before the current from date or past today. The picker opens on
        // the current to date.
        showDatePicker(listener, dateRange.getFromDate(), new Date(), dateRange.getToDate());
    }

    public final int getDayOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Calendar.HOUR_OF_DAY is the 24-hour field, so the hour of the day is zeroed. At 15:30 the
     * result is 00:30 a week earlier, and the minute set just below makes it 00:00. Seconds and
     * milliseconds keep their current values.
     */
    public final Date computeDefaultFromDate() {
        // The result is the default lower bound, used by onCreate and by the "now" segment.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        return calendar.getTime();
    }

    /**
     * Returns the last millisecond of the current day in the default time zone. showDatePicker
     * uses it as a bound when that bound is today.
     */
    public final Date getEndOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        return calendar.getTime();
    }

    public final Date getMinFromDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Exactly fourteen days back, with the time of day kept. This is the earliest date the
        // from-picker allows.
        calendar.add(Calendar.WEEK_OF_YEAR, -2);
        return calendar.getTime();
    }

    /**
     * Must run after onCreate has set dateRange, since it prints both bounds at once. A tap on
     * either layout opens the matching picker, which writes back into the same text view.
     */
    public final void bindDateViews(View rootView) {
        dateFromView = (TextView) rootView.findViewById(R.id.dateFrom);
        dateToView = (TextView) rootView.findViewById(R.id.dateTo);
        dateFromLayout = (LinearLayout) rootView.findViewById(R.id.dateFromLayout);
        dateToLayout = (LinearLayout) rootView.findViewById(R.id.dateToLayout);
        setDateText(dateFromView, dateRange.getFromDate());
        setDateText(dateToView, dateRange.getToDate());
        dateToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openToDatePicker(HistoryFragment.this, dateToView);
            }
        });

        dateFromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFromDatePicker(HistoryFragment.this, dateFromView);
            }
        });
    }

    public void reloadHistory() {
        startRefreshAnimation();
        // Clearing first detaches the listeners of any earlier load, so results of an older load
        // no longer reach this fragment.
        subscriptions.clear();
        try {
            // For a camera-only pin, no load is requested and the spinner is stopped.
            if (pin.isCameraOnly() == true) {
                stopRefreshAnimation();
                return;
            }
            HistoryModel model = new HistoryModel();
            model.getHistory(getActivity(), pin, dateRange, realm);
            // A main-looper handler lets handleHistoryResult post its delayed spinner stop on the
            // UI thread.
            Handler mainHandler = new Handler(getActivity().getMainLooper());
            subscriptions.add(model.getError().subscribe(this::showLoadError));
            subscriptions.add(model.getSuccess().subscribe(result -> handleHistoryResult(mainHandler, result)));
        } catch (Exception e) {
            stopRefreshAnimation();
            showLoadError(String.valueOf(e));
        }

    }

    public final void sendTrackerEvent(int actionResId, int categoryResId, int labelResId) {
        FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(
                getString(actionResId),
                getString(categoryResId),
                getString(labelResId));

        // requireContext throws when the fragment is not attached, unlike the null checks used
        // elsewhere in this class.
        Injectors.getInjector(requireContext()).getFirebaseTracker()
                .trackEvent(getString(R.string.analytics_screen_name_history), firebaseTrackerModel);
    }

    public void startRefreshAnimation() {
        if (refreshIcon != null) {
            refreshIcon.setEnabled(false);
            // The repeat count is forced to infinite, so the rotation runs until
            // stopRefreshAnimation clears it. The icon is disabled meanwhile, so taps cannot start
            // overlapping reloads.
            Animation clockRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.clock_rotation);
            clockRotation.setRepeatCount(Animation.INFINITE);
            refreshIcon.startAnimation(clockRotation);
            // swipeRefresh is set in onCreateView, so this path expects the view to exist whenever
            // an icon is present.
            swipeRefresh.setRefreshing(true);
        }
    }

    public void stopRefreshAnimation() {
        if (refreshIcon != null) {
            refreshIcon.clearAnimation();
            refreshIcon.setEnabled(true);
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This instance belongs to the fragment until onDestroy closes it.
        realm = Realm.getDefaultInstance();
        pin = ArgsWorker.extractPin(realm);
        // The default range runs from computeDefaultFromDate up to the current moment.
        dateRange.setFromDate(computeDefaultFromDate());
        dateRange.setToDate(new Date());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters on the XML root are not applied.
        rootView = inflater.inflate(R.layout.history_fragment, null);
        CapUtils.createCap(pin, rootView);
        errorView = (TextView) rootView.findViewById(R.id.tv_historyError);
        historyList = (RecyclerView) rootView.findViewById(R.id.historyRecyclerView);

        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyList.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.historySwipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadHistory();
            }
        });

        filterView = rootView.findViewById(R.id.filter_view);

        // The first load starts here, before the date views are bound. That order works because
        // the load reads dateRange, not the views.
        startRefreshAnimation();
        reloadHistory();
        bindDateViews(rootView);

        segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.segmented);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i) {
                    // Hides the filter panel, resets the range to the default week and reloads,
                    // then refreshes both date labels.
                    case R.id.now:
                        trackEvent(HistoryFragment.this, R.string.analytics_action_name_history_today, R.string.analytics_category_name_history_today, R.string.analytics_label_name_history_today);
                        filterVisibility.setValue(false);
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        dateRange.setFromDate(getDefaultFromDate(HistoryFragment.this));
                        dateRange.setToDateFull(calendar.getTime());
                        reloadHistory();
                        setDateTextOf(HistoryFragment.this, dateFromView, dateRange.getFromDate());
                        setDateTextOf(HistoryFragment.this, dateToView, dateRange.getToDate());

                        break;
                    // Only reveals the filter panel; nothing reloads until a date is picked.
                    case R.id.filter:
                        filterVisibility.setValue(true);
                        trackEvent(HistoryFragment.this, R.string.analytics_action_name_history_period, R.string.analytics_category_name_history_period, R.string.analytics_label_name_history_period);
                        break;
                }
            }
        });
        return rootView;
    }

    /**
     * The static helpers from here on only forward to the instance methods or the field.
     */
    public static void setDateTextOf(HistoryFragment historyFragment, TextView targetView, Date date) {
        historyFragment.setDateText(targetView, date);
    }

    public static void openToDatePicker(HistoryFragment historyFragment, TextView targetView) {
        historyFragment.showToDatePicker(targetView);
    }

    public static void openFromDatePicker(HistoryFragment historyFragment, TextView targetView) {
        historyFragment.showFromDatePicker(targetView);
    }

    public static void trackEvent(HistoryFragment historyFragment, int actionIdRes, int categoryIdRes, int labelIdRes) {
        historyFragment.sendTrackerEvent(actionIdRes, categoryIdRes, labelIdRes);
    }

    public static Date getDefaultFromDate(HistoryFragment historyFragment) {
        return historyFragment.computeDefaultFromDate();
    }

    public static View getFilterView(HistoryFragment fragment) {
        return fragment.filterView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Load subscriptions are cleared before Realm closes, so no later success callback reads
        // through a closed instance.
        subscriptions.clear();
        realm.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This subscription is held apart from the loads that reloadHistory clears; onStop releases
        // it.
        filterSubscriptions.add(filterVisibility.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean check) {
                if (check) {
                    getFilterView(HistoryFragment.this).setVisibility(View.VISIBLE);

                } else {
                    getFilterView(HistoryFragment.this).setVisibility(View.GONE);

                }
            }
        }));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The filter subscription is released while stopped, and onStart subscribes again to the
        // filter visibility. Load subscriptions are kept until onDestroy.
        filterSubscriptions.clear();
    }

    @Override
    public void stopUpdates() {
        //do nothing
    }

    @Override
    public void startUpdates() {
        // Dropping the icon turns start and stop of the refresh animation into no-ops until
        // setPreviewImage supplies one again.
        refreshIcon = null;
    }
}

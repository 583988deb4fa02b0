/*
 * Loads a pin's event history from the REST service into Realm and reports progress through three
 * observable values. getHistory picks a request window from the stored last-request date and sends
 * it through executeRequestToServer. Its callback then replaces the overlapping local events and
 * records the new request time, all inside one transaction. The private helpers read the pin and
 * mRealm fields that getHistory sets, so they only work after it has run. While a load runs,
 * mLoading holds a message; it goes back to null, and then either mSuccess becomes true or mError
 * gets a message.
 */
package ru.priridex.cesar.home.model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dravera.android.androidframework.api.IRequestWrapper;
import com.dravera.android.androidframework.model.base.AbstractModel;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.HistoryModelRealm;
import ru.priridex.cesar.home.db.realm.model.LastDateModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.HistoryItemResponceV2;
import ru.priridex.cesar.home.model.response.StoryResponse;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.util.ValueObservable;

public class HistoryModel extends AbstractModel {

    public static String TAG = "HistoryModel";

    /**
     * Realm used by every query here; getHistory overwrites it with its realm argument on each
     * call, so it stays null until then unless set from outside.
     */
    public Realm mRealm;

    /**
     * Holds the loading message while a load runs and null otherwise; mError starts as an empty
     * string and mSuccess as false.
     */
    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    private ValueObservable<String> mError = new ValueObservable<String>("");
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);

    /**
     * dateFormat parses the server's event timestamps and dateFormatQuery formats the request
     * bounds; getHistory rebuilds both on every call from string resources, with a fixed GMT+3
     * zone.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormatQuery;

    /**
     * Pin being handled, copied from the PinModelRealm argument; every Realm query filters on it
     * with contains, so it also matches stored pins that include it as a substring.
     */
    private String pin;
    public PinModelRealm pinModelRealm;
    private StoryResponse storyResponse;

    public HistoryModel(){

    }

    public ValueObservable<String> getError() {
        return mError;
    }

    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }

    /**
     * Runs inside the transaction opened in onNext. It deletes this pin's events dated before
     * getThreeWeeksAgo and, when a last request date is stored, those dated after it, because the
     * new response covers that span again and would otherwise duplicate them.
     */
    private void clearOldHistory(){
        mRealm.where(HistoryModelRealm.class)
                .contains(HistoryModelRealm.PIN_FIELD,pin)
                .lessThan("datetime",getThreeWeeksAgo())
                .findAll()
                .deleteAllFromRealm();
        if (getLastDate()!=null){
            mRealm.where(HistoryModelRealm.class)
                    .contains(HistoryModelRealm.PIN_FIELD,pin)
                    .greaterThan("datetime",getLastDate()).findAll().deleteAllFromRealm();
        }
    }

    /**
     * Returns the current time minus two calendar weeks, so at noon on the 15th it gives noon on
     * the 1st; this is both the deletion cutoff and the earliest requested date.
     */
    private Date getThreeWeeksAgo(){
            Calendar calendar = Calendar.getInstance();
            Date datetime = new Date();
            calendar.setTime(datetime);
            calendar.add(Calendar.WEEK_OF_YEAR, -2);
            return calendar.getTime();
    }
    private Date getTwoMinutesAgo(){
        Calendar calendar = Calendar.getInstance();
        Date datetime = new Date();
        calendar.setTime(datetime);
        calendar.add(Calendar.MINUTE, -2);
        return calendar.getTime();
    }

    /**
     * Opens and commits its own transaction to insert a row holding only the pin, so it must not
     * run while another transaction is open on mRealm.
     */
    private void createLastRequestModel(){
        mRealm.beginTransaction();
        LastDateModelRealm lastDateModelRealm = new LastDateModelRealm();
        lastDateModelRealm.setPin(pin);
        mRealm.copyToRealm(lastDateModelRealm);
        mRealm.commitTransaction();
    }
    /**
     * Writes the pin and request time with copyToRealmOrUpdate, which replaces an existing row
     * with the same primary key; it opens no transaction, so the caller must hold one, as onNext
     * does.
     */
    private void changeLastDateRequest(Date date){
        LastDateModelRealm lastDateModelRealm = new LastDateModelRealm();
        lastDateModelRealm.setPin(pin);
        lastDateModelRealm.setLastRequest(date);
        mRealm.copyToRealmOrUpdate(lastDateModelRealm);
    }
    /**
     * Looks up the stored last request date for the pin while holding a lock on mRealm. If no row
     * exists it creates one and returns null, so the first call for a new pin also writes to the
     * database.
     */
    private Date getLastDate(){
        synchronized (mRealm) {
            LastDateModelRealm lastDateModelRealm = mRealm.where(LastDateModelRealm.class)
                    .contains(HistoryModelRealm.PIN_FIELD, pin)
                    .findFirst();
            if (lastDateModelRealm == null ) {
                createLastRequestModel();
                return null;
            } else return lastDateModelRealm.getLastRequest();
        }
    }


    /**
     * The realm argument is kept as mRealm and reused by the response callback; the end of
     * dateRange may be changed in place when it falls on today.
     */
    public void getHistory(Context context, PinModelRealm pinModelRealm, DateRange dateRange, Realm realm){
        // The error text is resolved once up front so that all three failure paths report the same
        // message.
        final CharSequence errorText = MyApp.instance.getApplicationContext().getString(R.string.history_error_loading_data);
        mLoading.setValue(MyApp.instance.getApplicationContext().getString(R.string.load_data));
        dateFormat = new SimpleDateFormat(MyApp.instance.getApplicationContext().getString(R.string.history_date_format_response),MyApp.instance.getLocale());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        dateFormatQuery = new SimpleDateFormat(MyApp.instance.getApplicationContext().getString(R.string.history_date_format_query),MyApp.instance.getLocale());
        dateFormatQuery.setTimeZone(TimeZone.getTimeZone("GMT+3"));


        pin = pinModelRealm.getPin();
        mRealm = realm;

        final IRestService restService = Injectors.getInjector(context).getRestService();
        Call<StoryResponse> historyResp = null;
        // Besides logging, this first getLastDate call creates the pin's last-date row when it is
        // missing, so the later call inside the onNext transaction finds the row instead of
        // opening a nested transaction.
        Log.d(TAG, "Last date is "+ getLastDate());
        // Time of this request, captured before the call is sent; onNext stores it as the new last
        // request date, so the next window starts where this one began.
        Date dateRequest = new Date();
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarInput = Calendar.getInstance();
        calendarInput.setTime(dateRange.getToDate());
        // Only the day of year is compared, not the year; when it matches, the range end moves to
        // the current time so that today's events up to now are requested.
        boolean isToday = calendarNow.get(Calendar.DAY_OF_YEAR) == calendarInput.get(Calendar.DAY_OF_YEAR);
        if (isToday){
            dateRange.setToDateFull(dateRequest);
        }
        // Example: for today's range with a last date three days ago, the third branch requests
        // from that date to now. With no stored date, or one older than two weeks, the full two
        // weeks up to now are requested. If the last date is after the range end, nothing is
        // fetched and success is reported without a request.
        if (getLastDate()==null || getLastDate().before(getThreeWeeksAgo())) {
            historyResp = restService.getStory_v2(pin,dateFormatQuery.format(getThreeWeeksAgo()),dateFormatQuery.format(new Date()));
        }else if (getLastDate().after(dateRange.getToDate())){
            mLoading.setValue(null);
            mSuccess.setValue(true);
            return;
        }else {
            historyResp = restService.getStory_v2(pin, dateFormatQuery.format(getLastDate()), dateFormatQuery.format(dateRange.getToDate()));
        }
        // The wrapper calls the request directly with no added handling; the result comes back
        // through onNext or onError.
        executeRequestToServer(new IRequestWrapper() {

            @Override
            public <T> Response<T> execute(@NonNull Callable<Response<T>> method) throws Exception {
                return method.call();
            }
        },historyResp, new ISubscriberCallback<Response<StoryResponse>>() {
            @Override
            public void onNext(Response<StoryResponse> response) {
                // A successful status with a null body makes getEvents throw, and the catch below
                // turns that into the error result.
                if (response.isSuccessful()) {
                    storyResponse = response.body();
                    // Deletion, inserts and the last-date update share one transaction, so after
                    // cancelTransaction a failure part way through leaves the stored history
                    // unchanged.
                    mRealm.beginTransaction();
                    try {

                    clearOldHistory();

                    Collection<HistoryItemResponceV2> list = storyResponse.getEvents();
                    List<HistoryItemResponceV2> listReverse = new ArrayList<>(list);
                    Collections.reverse(listReverse);
                    // events are stored in the order the server returned them
                    for (HistoryItemResponceV2 historyItemResponce : list) {
                        HistoryModelRealm historyItemModelRealm = new HistoryModelRealm();
                        historyItemModelRealm.setPin(pin);
                        historyItemModelRealm.setSection(historyItemResponce.getSection());
                        historyItemModelRealm.setStoryType(historyItemResponce.getStoryType());
                        historyItemModelRealm.setText(historyItemResponce.getText());
                        historyItemModelRealm.setTitle(historyItemResponce.getTitle());
                        // A timestamp that fails to parse only prints a stack trace; the event is
                        // still stored, but setDatetime is never called for it.
                        try {
                            historyItemModelRealm.setDatetime(dateFormat.parse(historyItemResponce.getDateTime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        mRealm.copyToRealm(historyItemModelRealm);
                    }
                    changeLastDateRequest(dateRequest);
                    // Committing before signalling success lets observers read the new rows as
                    // soon as mSuccess changes.
                    mRealm.commitTransaction();
                    mLoading.setValue(null);
                    mSuccess.setValue(true);
                    } catch (RuntimeException e) {
                        // The transaction may already be closed if the failure came after the
                        // commit, for example from an observer, hence the check.
                        if (mRealm.isInTransaction()) {
                            mRealm.cancelTransaction();
                        }
                        mLoading.setValue(null);
                        mError.setValue(errorText.toString());
                        Log.d(TAG, "Error storing events with error" + e.toString());
                    }
                } else {
                    // A response outside the 2xx range leaves both the stored history and the last
                    // request date untouched.
                    mLoading.setValue(null);
                    mError.setValue(errorText.toString());
                    Log.d(TAG, "Error loading events");
                }
            }

            @Override
            public void onError(Throwable e) {
                mLoading.setValue(null);
                mError.setValue(errorText.toString());
                Log.d(TAG, "Error loading events with error" + e.toString());
            }
        });


    }


}

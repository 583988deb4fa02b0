/*
 * Holds observable state for a calendar view of archive video: a loading message that is null when
 * idle, an error string that starts empty, a success flag, and a list of Calendar values exposed
 * through getCalendarResult. The class defines no request method and only hands out these holders.
 */
package ru.priridex.cesar.home.model.camera;

import com.dravera.android.androidframework.model.base.AbstractModel;

import java.util.Calendar;
import java.util.List;

import ru.priridex.cesar.home.util.ValueObservable;

public class CalendarArchiveVideoModel extends AbstractModel {

    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    private ValueObservable<String> mError = new ValueObservable<>("");
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);
    private List<Calendar> calendars;



    public static String TAG = "CalendarArchiveVideoModel";


    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<String> getError() {
        return mError;
    }


    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }


  public List<Calendar> getCalendarResult(){
        return calendars;
  }




}

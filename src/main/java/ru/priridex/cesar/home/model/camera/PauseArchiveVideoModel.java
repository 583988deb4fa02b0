/*
 * Holds observable loading, error and success state for pausing archive video, plus a result
 * string returned by getResult. As in the other camera models, loading carries a message while
 * busy and null when idle, and error starts as an empty string.
 */
package ru.priridex.cesar.home.model.camera;

import com.dravera.android.androidframework.model.base.AbstractModel;

import ru.priridex.cesar.home.util.ValueObservable;

public class PauseArchiveVideoModel extends AbstractModel {

    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    private ValueObservable<String> mError = new ValueObservable<>("");
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);
    private String result;



    public static String TAG = "PauseArchiveVideoModel";


    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<String> getError() {
        return mError;
    }


    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }


    public String getResult(){
        return result;
    }

}

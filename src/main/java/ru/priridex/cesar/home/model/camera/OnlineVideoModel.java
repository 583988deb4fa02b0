/*
 * Holds observable loading, error and success state for an online video stream, along with a video
 * link exposed through getLinkToVideo. As in the other camera models, loading is null when idle
 * and error starts as an empty string. The container and stream values are fixed static constants
 * shared by every instance.
 */
package ru.priridex.cesar.home.model.camera;

import com.dravera.android.androidframework.model.base.AbstractModel;

import ru.priridex.cesar.home.util.ValueObservable;

public class OnlineVideoModel extends AbstractModel {

    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    private ValueObservable<String> mError = new ValueObservable<>("");
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);
    private static final String container = "flv";
    private static final String stream = "main";
    private String linkToVideo;


    public static String TAG = "OnlineVideoModel";


    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<String> getError() {
        return mError;
    }


    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }

    public String getLinkToVideo() {
        return linkToVideo;
    }



}

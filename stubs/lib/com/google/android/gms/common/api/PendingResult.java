// Stand-in for Google Play services (common.api.PendingResult): the Play services app is a host program these
// machines don't have. Holds a result that is already there; the callback is delivered on the main thread,
// as Play services does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}

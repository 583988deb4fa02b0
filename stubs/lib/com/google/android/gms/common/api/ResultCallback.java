// Stand-in for Google Play services (common.api.ResultCallback): the Play services app is a host program these
// machines don't have.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}

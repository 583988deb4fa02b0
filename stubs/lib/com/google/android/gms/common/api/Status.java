// Stand-in for Google Play services (common.api.Status): the Play services app is a host program these machines
// don't have. A status code; the stand-in services never answer one that needs a resolution.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    /** The intent that resolves the status, if it has one; these statuses have none. */
    public PendingIntent getResolution() {
        return null;
    }
}

// Stand-in for Google Play services (play-services-base): the Play services app is a host program these machines
// don't have. Result codes of a connection attempt; the stand-in always connects.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }
}

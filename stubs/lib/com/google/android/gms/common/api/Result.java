// Stand-in for Google Play services (common.api.Result): the Play services app is a host program these machines
// don't have.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

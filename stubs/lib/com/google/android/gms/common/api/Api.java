// Stand-in for Google Play services (common.api.Api): the Play services app is a host program these machines
// don't have. Names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Google Play services tasks (Tasks, the factory of finished tasks): the Play services app is
// a host program these machines don't have.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }
}

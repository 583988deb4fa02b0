// Stand-in for Google Play services tasks (OnCompleteListener): the Play services app is a host program
// these machines don't have.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

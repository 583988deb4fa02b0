// Stand-in for Firebase instance id (InstanceIdResult): Firebase needs the Play services app and Google's
// servers, which these machines don't have.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

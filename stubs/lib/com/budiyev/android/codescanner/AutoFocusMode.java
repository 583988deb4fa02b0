// Stand-in for the code-scanner library (com.budiyev.android.codescanner): it drives a camera, a device these machines
// don't have.
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE,
    CONTINUOUS
}

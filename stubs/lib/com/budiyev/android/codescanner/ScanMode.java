// Stand-in for the code-scanner library (com.budiyev.android.codescanner): it drives a camera, a device these machines
// don't have. SINGLE stops the preview after the first code, CONTINUOUS keeps decoding, PREVIEW doesn't decode.
package com.budiyev.android.codescanner;

public enum ScanMode {
    SINGLE,
    CONTINUOUS,
    PREVIEW
}

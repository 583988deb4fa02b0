// Stand-in for the code-scanner library (com.budiyev.android.codescanner): it drives a camera, a device these machines
// don't have. Called with each decoded code; with no camera, a host calls it with a zxing Result.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}

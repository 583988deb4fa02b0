// Stand-in for the code-scanner library (com.budiyev.android.codescanner): it drives a camera, a device these machines
// don't have. The view the camera preview would be shown in (a plain FrameLayout here).
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class CodeScannerView extends FrameLayout {

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

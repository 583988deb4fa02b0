/*
 * Contract for a host that accepts a result code with optional data, then finishes.
 */
package com.dravera.android.androidframework.ui.base;

import android.content.Intent;

public interface FragmentContainerCallbacks {
    void setResult(int result, Intent data);

    void finish();
}

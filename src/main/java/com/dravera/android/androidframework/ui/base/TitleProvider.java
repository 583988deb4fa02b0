/*
 * Contract for supplying a title string, given a Context to build it from.
 */
package com.dravera.android.androidframework.ui.base;

import android.content.Context;

public interface TitleProvider {
    String getTitle(Context context);
}

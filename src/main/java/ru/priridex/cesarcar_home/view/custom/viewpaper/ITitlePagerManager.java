/*
 * Receives the index of the page a pager has come to rest on.
 */
package ru.priridex.cesarcar_home.view.custom.viewpaper;

import android.content.Context;

public interface ITitlePagerManager {
    void onPageSettled(int page, Context context);
}

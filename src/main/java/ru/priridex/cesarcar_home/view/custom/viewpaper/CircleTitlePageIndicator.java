/*
 * Page dots for a pager that also remember the page being scrolled and report when scrolling
 * stops. On each scroll callback, unless skinSelector is set, index i is stored as the last viewed
 * page for the saved login. When offset v is exactly 0, titlePagerManager gets onPageSettled.
 */
package ru.priridex.cesarcar_home.view.custom.viewpaper;

import android.content.Context;
import android.util.AttributeSet;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.cyvitra.CirclePageIndicator;

public class CircleTitlePageIndicator extends CirclePageIndicator {
    /**
     * When true, scroll positions are not written to preferences.
     */
    public boolean skinSelector = false;
    public ITitlePagerManager titlePagerManager;

    public CircleTitlePageIndicator(Context context) {
        super(context);
    }

    public CircleTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleTitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ITitlePagerManager getTitlePagerManager() {
        return titlePagerManager;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        super.onPageScrolled(i, v, i1);
        String log = "scroll : i=" + i+" v=" + v+" i1=" +i1;
        if (!skinSelector) {
            PreferencesService preferences = DataProvider.getInstance(getContext()).createPreferencesService(getContext());
            String message = "CircleTitlePageIndicator: last page " + i;
            preferences.setLastViewed(preferences.getCredential().getLogin(), i);
        }
        if (v == 0f) {
            // There is no null check here, so a manager must be set before the pager scrolls;
            // setTitlePagerManager and setTitleManger both assign the same field.
            titlePagerManager.onPageSettled(i, getContext());
        }
    }



    public void setSkinSelector(boolean flag){
        skinSelector = flag;
    }


    public void setTitleManger(ITitlePagerManager manager) {
        this.titlePagerManager = manager;
    }


    public void setTitlePagerManager(ITitlePagerManager manager) {
        this.titlePagerManager = manager;
    }
}

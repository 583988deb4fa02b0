/*
 * Gives a ViewPager one PageFillUpBalanceFragment per Pin. Off-screen pages may be destroyed and
 * rebuilt, so getItem creates a new page from the index and the whole list each time. The page
 * count tracks the list size.
 */
package ru.priridex.cesarcar_home.data.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.page.PageFillUpBalanceFragment;

/**
 * One fill-up page per pin, in list order.
 */
public class ViewPagerFillUpBalanceAdapter extends FragmentStatePagerAdapter {

    public final ArrayList<Pin> pins;

    public ViewPagerFillUpBalanceAdapter(FragmentManager fm, ArrayList<Pin> pins) {
        super(fm);
        this.pins = pins;
    }

    @Override
    public Fragment getItem(int position) {
        // The index says which pin in the list the page shows.
        return PageFillUpBalanceFragment.newInstance(position, pins);
    }

    @Override
    public int getCount() {
        return pins.size();
    }
}

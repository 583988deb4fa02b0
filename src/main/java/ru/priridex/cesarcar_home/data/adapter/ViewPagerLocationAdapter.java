/*
 * Gives a ViewPager one PageLocationFragment per TrinketState. Off-screen pages may be destroyed
 * and rebuilt, so getItem creates a new page from the index and the whole list each time. The page
 * count tracks the list size.
 */
package ru.priridex.cesarcar_home.data.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.view.fragment.management.page.PageLocationFragment;

/**
 * One location page per trinket state, in list order.
 */
public class ViewPagerLocationAdapter extends FragmentStatePagerAdapter {

    public final ArrayList<TrinketState> states;

    public ViewPagerLocationAdapter(FragmentManager fm, ArrayList<TrinketState> states) {
        super(fm);
        this.states = states;
    }

    @Override
    public Fragment getItem(int position) {
        // The index says which state in the list the page shows.
        return PageLocationFragment.newInstance(position, states);
    }

    @Override
    public int getCount() {
        return states.size();
    }
}

/*
 * Serves a fixed list of fragments, copied when the adapter is built, to a pager; a position is a
 * direct index into that list, and the count is its size.
 */
package ru.priridex.cesar.home.ui.management;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ControlPagerAdapter extends FragmentPagerAdapter {
    public final List<Fragment> fragments = new ArrayList<>(2);

    public ControlPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        super(fragmentManager);
        fragments.addAll(fragmentList);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}

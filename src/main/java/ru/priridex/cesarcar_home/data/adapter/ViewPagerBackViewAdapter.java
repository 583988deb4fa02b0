package ru.priridex.cesarcar_home.data.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.priridex.cesarcar_home.view.fragment.settings.backview.PageBackViewFragment;

/**
 * The three key-fob skins: 0 circle, 1 trinket, 2 auto. The page index is the value saved as the
 * trinket skin.
 */
public class ViewPagerBackViewAdapter extends FragmentStatePagerAdapter {

    public static final int PAGE_COUNT = 3;

    public ViewPagerBackViewAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return PageBackViewFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}

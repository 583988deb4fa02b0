/*
 * Gives a ViewPager one PageFinInformationFragment per PinForLKWrapper. Off-screen pages may be
 * destroyed and rebuilt, so getItem creates a new page from the index and the whole list each
 * time. The count follows the list size.
 */
package ru.priridex.cesarcar_home.data.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.page.PageFinInformationFragment;

/**
 * One financial information page per pin, in list order.
 */
public class ViewPagerFinInformationAdapter extends FragmentStatePagerAdapter {

    public final ArrayList<PinForLKWrapper> pins;

    public ViewPagerFinInformationAdapter(FragmentManager fm, ArrayList<PinForLKWrapper> pins) {
        super(fm);
        this.pins = pins;
    }

    @Override
    public Fragment getItem(int position) {
        // The index says which wrapper in the list the page shows.
        return PageFinInformationFragment.newInstance(position, pins);
    }

    @Override
    public int getCount() {
        return pins.size();
    }
}

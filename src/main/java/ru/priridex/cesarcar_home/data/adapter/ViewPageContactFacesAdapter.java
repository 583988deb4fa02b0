package ru.priridex.cesarcar_home.data.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.view.ViewGroup;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.page.PageContactFacesFragment;

/**
 * One contact faces page per pin. The list keeps the pages the pager instantiates (restored ones
 * included), so getFragment returns the page the pager shows (AddEditContactFacesFragment
 * reloads it after a change).
 */
public class ViewPageContactFacesAdapter extends FragmentPagerAdapter {

    public final ArrayList<PinForLKWrapper> pins;
    public final ArrayList<Fragment> fragments = new ArrayList<>();

    public ViewPageContactFacesAdapter(FragmentManager fm, ArrayList<PinForLKWrapper> pins) {
        super(fm);
        this.pins = pins;
        for (int i = 0; i < pins.size(); i++) {
            fragments.add(PageContactFacesFragment.newInstance(i, pins));
        }
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

/*
 * Pager adapter that builds one fragment per pin up front. Each is either a retained instance of
 * fragmentClass made through its public no-argument constructor or, when fragmentClass is null, a
 * non-retained NotificationsFragment for that pin. With no pins it shows a single page holding a
 * newly created NoDataFragment.
 */
package ru.priridex.cesar.home.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.ui.camera.NoDataFragment;
import ru.priridex.cesar.home.ui.settings.notification.NotificationsFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    public final ArrayList<Fragment> fragments;
    public FragmentManager fragmentManager;

    public List<PinModelRealm> pins;
    public Class fragmentClass;

    public ViewPagerAdapter(FragmentManager fragmentManager, Class fragmentClass, List<PinModelRealm> pins) {
        // Only the fragment of the visible page reaches the resumed state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = new ArrayList<>();

        this.pins = pins;
        this.fragmentClass = fragmentClass;
        this.fragmentManager = fragmentManager;

        for (PinModelRealm pin : pins) {
            Fragment fragment;

            try {
                if(fragmentClass != null) {
                    fragment = (Fragment) this.fragmentClass.getConstructor().newInstance();
                    fragment.setRetainInstance(true);
                } else {
                    fragment = NotificationsFragment.newInstance(pin.getPin());
                    fragment.setRetainInstance(false);
                }

            }catch (Exception ex) {
                // Any failure to build a fragment, such as a missing no-argument constructor, is
                // rethrown as an unchecked exception without its cause.
                throw new RuntimeException("Can't create fragment");
            }
            this.fragments.add(fragment);
        }
    }

    @Override
    public int getCount() {
        // An empty pin list still gives one page, which getItem fills with the no-data fragment.
        if(pins.size() == 0){
            return 1;
        } else {
            return pins.size();
        }
    }


    @Override
    public Fragment getItem(int position) {
        if(pins.size() == 0){
            return NoDataFragment.newInstance();
        } else {
            return fragments.get(position);
        }
    }

}

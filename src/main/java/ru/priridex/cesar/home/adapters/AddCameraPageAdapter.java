/*
 * Pager adapter over its own copy of a fragment list that grows at the end and shrinks from any
 * index. Adding a fragment refreshes the pager and reports the new page count to the listener,
 * while removing also detaches the fragment through the fragment manager. getItemPosition returns
 * POSITION_NONE for fragments no longer in the list, so the pager drops their pages after
 * notifyDataSetChanged.
 */
package ru.priridex.cesar.home.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.interfaces.cameracontract.OnFragmentAddListener;

public class AddCameraPageAdapter extends FragmentPagerAdapter {
    public FragmentManager fragmentManager;
    public List<Fragment> fragments;
    public OnFragmentAddListener listener;

    public AddCameraPageAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments, OnFragmentAddListener listener) {
        super(fm, behavior);
        this.fragmentManager = fm;
        // Copied so that adding and removing pages never changes the caller's list.
        this.fragments = new ArrayList<>(fragments);
        this.listener = listener;
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onFragmentAdded(fragments.size());
        }
    }

    public void removeFragment(int index) {
        Fragment fragment = fragments.get(index);
        if (fragment != null) {
            // The fragment is detached before the list entry is dropped, so the pager stops
            // showing it once notified.
            fragmentManager.beginTransaction().remove(fragment).commit();
            this.fragments.remove(index);
            this.notifyDataSetChanged();
        }
    }

    public void removeFragmentsFrom(int index) {
        // Walks from the end down to index so each removal leaves the lower indices valid; an
        // index at or past the size removes nothing.
        for (int i = this.fragments.size() - 1; i >= index; --i) {
            this.removeFragment(i);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = fragments.indexOf(object);
        return index == -1 ? POSITION_NONE : POSITION_UNCHANGED;
    }
}

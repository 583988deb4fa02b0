/*
 * Finds the fragment currently on top of a FragmentManager, or null when there is none or it
 * cannot be found.
 */
package ru.priridex.cesar.home.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import ru.priridex.cesarcar_home.utils.FragmentTagUtil;

public class FragmentUtils {
    private FragmentUtils() {}

    public static Fragment getCurrentTopFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) return null;
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);

            try {
                // The top back stack entry's name must be an integer that FragmentTagUtil turns
                // into a tag; a null or non-numeric name makes Integer.valueOf throw, and the
                // catch returns null.
                String fragmentTag = FragmentTagUtil.fragmentTag(Integer.valueOf(backStackEntry.getName()));
                return fragmentManager.findFragmentByTag(fragmentTag);
            } catch (Throwable throwable) {
                return null;
            }
        } else {
            // With an empty back stack, the last fragment in getFragments order counts as the top
            // one.
            final List<Fragment> fragments = fragmentManager.getFragments();
            if(null != fragments && !fragments.isEmpty()){
                return fragments.get(fragments.size()-1);
            }
            return null;
        }
    }
}

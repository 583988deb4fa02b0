/*
 * Feeds the pager from a list of fragments that can grow. addFragment appends a page, notifies the
 * pager and reports the new size to the listener. getItemPosition returns POSITION_UNCHANGED for
 * fragments still in the list and POSITION_NONE otherwise, so existing pages keep their place when
 * an add triggers notifyDataSetChanged.
 */
package ru.priridex.cesar.home.ui.updater

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ru.priridex.cesar.home.interfaces.cameracontract.OnFragmentAddListener

class UpdaterPageAdapter (
        private val fragmentManager: FragmentManager,
        behavior: Int,
        list: List<Fragment>?,
        private val listener: OnFragmentAddListener?) : FragmentPagerAdapter(fragmentManager, behavior) {

    /**
     * Copies the given list, or starts empty when it is null.
     */
    private val fragments: MutableList<Fragment> = list?.toMutableList() ?: mutableListOf()

    override fun getItemPosition(item: Any): Int {
        return if(fragments.indexOfFirst { it == item} != -1) {
            POSITION_UNCHANGED
        } else {
            POSITION_NONE
        }
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    // Add new Fragment
    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
        notifyDataSetChanged()
        // Passes the new count, not the index of the added page, so the first add reports 1.
        listener?.onFragmentAdded(fragments.size)
    }
}

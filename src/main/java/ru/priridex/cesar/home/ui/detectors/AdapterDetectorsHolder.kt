/*
 * Holds the pages of a view pager as fragments paired with tab titles, added in order through
 * addFragment before the pager reads them. Only the visible page is resumed. The update calls
 * reach a page by its index.
 */
package ru.priridex.cesar.home.ui.detectors

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import android.widget.ImageView
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate

class AdapterDetectorsHolder(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Parallel lists: index i of fragments and titles always describe the same page, because
     * addFragment appends to both together.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    /**
     * Throws ClassCastException if the fragment at this position does not implement
     * FragmentWithUpdate; refreshFragment has the same requirement.
     */
    fun updateIcon(icon: ImageView, position: Int) {
        (fragments[position] as FragmentWithUpdate).setPreviewImage(icon)
    }

    fun refreshFragment(position: Int) {
        (fragments[position] as FragmentWithUpdate).refreshContent()
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Returns the stored instance itself, so the pager shows the fragment that was added, not a
     * new one.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}

/*
 * Hosts two tabbed pages in a ViewPager, DetectorsFragment and FragmentSmartHouse, through
 * AdapterDetectorsHolder on the child fragment manager. The host's refresh icon is kept here and
 * passed to whichever page is showing. It is passed again after a refresh and whenever another
 * page is selected, and the new page is refreshed too. setPreviewImage and refreshContent use
 * pagerAdapter!!, so they must run after onViewCreated has built the pager.
 */
package ru.priridex.cesar.home.ui.detectors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesar.home.ui.detectors.detectors.FragmentSmartHouse

class FragmentDetectorsHolder : Fragment(), FragmentWithUpdate {
    private lateinit var viewModel: DetectorsViewModel
    /**
     * Null until setupViewPager runs in onViewCreated.
     */
    var pagerAdapter: AdapterDetectorsHolder? = null
    var refreshButton: ImageView? = null

    override fun startUpdates() {
    }

    override fun stopUpdates() {
    }

    /**
     * Clears any leftover rotation and re-enables the icon. A click here refreshes only the page
     * currently shown.
     */
    override fun setPreviewImage(view: ImageView?) {
        refreshButton = view
        refreshButton!!.clearAnimation()
        refreshButton!!.isEnabled = true
        refreshButton!!.setOnClickListener {
            refreshContent()
        }
        // The page on screen gets the icon too, for its loading animation and pull to refresh.
        pagerAdapter!!.updateIcon(refreshButton!!, requireView().findViewById<ViewPager>(R.id.detectors_viewpager).currentItem)
    }

    override fun refreshContent() {
        val pager = requireView().findViewById<ViewPager>(R.id.detectors_viewpager)
        // Positions follow the order of addFragment in setupViewPager: 0 is DetectorsFragment and
        // 1 is FragmentSmartHouse.
        pagerAdapter!!.refreshFragment(pager.currentItem)
        // The icon is handed over again after the refresh, so the current page holds it.
        pagerAdapter!!.updateIcon(refreshButton!!, pager.currentItem)
        (requireActivity() as MainTabScreen).setTitleForTab(8)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detertors_holder, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(DetectorsViewModel::class.java)
        setupViewPager()
    }

    private fun setupViewPager() {
        // The child fragment manager ties the pages to this fragment's lifecycle, not to the
        // activity's.
        pagerAdapter = AdapterDetectorsHolder(childFragmentManager)
        // The order of insertion sets each page's position and its tab title.
        pagerAdapter!!.addFragment(DetectorsFragment.newInstance(), getString(R.string.detectors))
        pagerAdapter!!.addFragment(FragmentSmartHouse(), getString(R.string.detectors_activation_group_title))
        val viewPager: ViewPager = requireView().findViewById(R.id.detectors_viewpager)
        viewPager.adapter = pagerAdapter
        val tabLayout: TabLayout = requireView().findViewById(R.id.detectors_tab_layout)
        // The tab labels come from the pager adapter's page titles.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Requires the host to have supplied the icon before the user switches pages,
                // because refreshButton!! throws while it is null.
                pagerAdapter!!.updateIcon(refreshButton!!, position)
                pagerAdapter!!.refreshFragment(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}

/*
 * Shows detector sections from DetectorsViewModel in a RecyclerView, with a toolbar refresh icon
 * supplied by the host through setPreviewImage and a pull-to-refresh layout. A click or a pull
 * calls reloadSensors. The resulting states arrive in the sectionDetectorsState observer: Loading
 * spins the icon and shows the swipe indicator, Success diffs the old sections against the new
 * ones and applies them, and Error stops the animation. A Realm instance lives from onCreateView
 * to onDestroyView and is used to read the selected pin for the cap view. The adapter is lateinit,
 * so setupRecyclerView must have run before a Success state is handled.
 */
package ru.priridex.cesar.home.ui.detectors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dravera.android.androidframework.ui.base.BaseFragment

import io.realm.Realm

import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate
import ru.priridex.cesar.home.model.AppState
import ru.priridex.cesar.home.model.detectors.SectionDetectors
import ru.priridex.cesar.home.ui.detectors.detectors.AdapterDetectors
import ru.priridex.cesar.home.ui.detectors.detectors.DiffUtilSectionDetectors
import ru.priridex.cesar.home.util.CapUtils
import ru.priridex.cesar.home.util.PinUtils

class DetectorsFragment : BaseFragment(), FragmentWithUpdate {
    /**
     * Icon handed in by the host; stays null until setPreviewImage and is reset to null by
     * startUpdates. While it is null, the loading animation methods do nothing.
     */
    var refreshButton: ImageView? = null

    private var viewModel: DetectorsViewModel? = null
    lateinit var adapter: AdapterDetectors
    /**
     * Rebuilt for every Success state, comparing the adapter's current sections with the new list.
     */
    private lateinit var diffUtil: DiffUtilSectionDetectors
    private var wasLoaded = false
    private var started = false
    private lateinit var realm: Realm


    /**
     * Clearing the animation and re-enabling the icon makes an icon left spinning by an earlier
     * load usable again. A click starts the animation before it asks for a reload.
     */
    override fun setPreviewImage(view: ImageView) {
        refreshButton = view
        refreshButton!!.clearAnimation()
        refreshButton!!.isEnabled = true
        refreshButton!!.setOnClickListener {
            startLoadingAnimation()
            refreshContent()
        }
    }

    override fun refreshContent() {
            viewModel?.reloadSensors()
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val recyclerView: RecyclerView = requireView().findViewById(R.id.detectorsRecyclerView)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        // The cast is nullable because a RecyclerView may have no item animator. Turning off
        // change animations stops rows from crossfading when DiffUtil dispatches change events.
        val itemAnimator = recyclerView.itemAnimator as SimpleItemAnimator?
        itemAnimator?.supportsChangeAnimations = false
        // context!! throws if the fragment is detached.
        adapter = AdapterDetectors(context!!)
        recyclerView.adapter = adapter
    }

    override fun startUpdates() {
        refreshButton = null
    }

    override fun stopUpdates() {

    }

    private fun startLoadingAnimation() {
        refreshButton?.apply {
            isEnabled = false
            val rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.clock_rotation)
            // Repeats without end, so the icon keeps spinning until stopLoadingAnimation clears
            // it.
            rotateAnim.repeatCount = Animation.INFINITE
            startAnimation(rotateAnim)
            // The swipe indicator is switched on only inside apply, so with no icon neither the
            // rotation nor the indicator appears.
            val srl = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            srl.isRefreshing = true
        }
    }

    private fun stopLoadingAnimation(force: Boolean) {
        // force skips the wasLoaded check; the observer passes true in both of its calls.
        if (wasLoaded || force) {
            refreshButton?.apply {
                clearAnimation()
                isEnabled = true
                val srl = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                srl.isRefreshing = false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.detectors_fragment, container, false)
        // Opened here and closed in onDestroyView, so the instance is valid only while the view
        // exists.
        realm = Realm.getDefaultInstance()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        realm.close()
    }

    override fun onStart() {
        super.onStart()
        started = true
    }

    override fun onStop() {
        started = false
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(DetectorsViewModel::class.java)
        viewModel?.reloadSensors()
        setupRecyclerView()
        val errorText = requireView().findViewById<TextView>(R.id.error_text)
        errorText.visibility = View.GONE

        CapUtils.createCap(PinUtils.getSelectedPin(realm), this.view)

        val srl = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)

        // stopLoadingAnimation turns the indicator off only through the icon's apply block.
        // Without an icon the indicator would never be cleared, so it is turned off at once
        // instead of reloading.
        srl.setOnRefreshListener {
            if (refreshButton != null) {
                refreshContent()
            } else {
                srl.isRefreshing = false
            }
        }
        
        // Bound to viewLifecycleOwner, so no updates reach views after onDestroyView.
        viewModel?.sectionDetectorsState?.observe(viewLifecycleOwner, Observer<AppState<List<SectionDetectors>>> { appState ->
            when (appState) {
                is AppState.Success -> {
                    stopLoadingAnimation(true)
                    // The diff is taken against the adapter's sections before they are replaced.
                    // setSections must come before dispatchUpdatesTo so the adapter already
                    // reports the new list when notified. Example: old [A, B] and new [A, B, C],
                    // with A and B matched as the same items, gives one insertion at position 2.
                    diffUtil = DiffUtilSectionDetectors(adapter.getSections(), appState.data)
                    val diffResult = DiffUtil.calculateDiff(diffUtil)
                    adapter.setSections(appState.data)
                    diffResult.dispatchUpdatesTo(adapter)
                }
                is AppState.Error -> {
                    stopLoadingAnimation(true)
                }
                is AppState.Loading -> startLoadingAnimation()
            }
        })
    }

    companion object {
        /**
         * Lets Java callers use DetectorsFragment.newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance(): Fragment {
            return DetectorsFragment()
        }
    }
}

/*
 * Shows the smart-home detector list in a RecyclerView, fed by the smart detectors LiveData of
 * DetectorsViewModel. A load starts when the view is created, when the refresh icon handed in
 * through setPreviewImage is tapped, or on a swipe. The Loading, Success and Error states then
 * switch between the list, the error message and a spinning icon with swipe spinner. Activation
 * toggles go through the view model, and their result is passed back to the row's listener and
 * shown as a toast. The view model is created in onCreate and must exist before any of these paths
 * run.
 */
package ru.priridex.cesar.home.ui.detectors.detectors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.fragment_smart_home.*
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate
import ru.priridex.cesar.home.model.AppState
import ru.priridex.cesar.home.model.detectors.SmartDetectors
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesar.home.ui.detectors.DetectorsViewModel
import ru.priridex.cesarcar_home.utils.ToastUtil

/**
 * Acts as the adapter's click listener, so row taps and activation switches come back here.
 */
class FragmentSmartHouse : Fragment(), FragmentWithUpdate, OnSmartDetectorClickListener {

    private lateinit var vm: DetectorsViewModel
    private lateinit var adapter: AdapterSmartHouse

    private var refreshIcon: ImageView? = null
    /**
     * Stores the host-supplied icon that start and stop animation check, resets it to idle, and
     * makes a tap spin it and reload; until this runs, neither animation method changes anything.
     */
    override fun setPreviewImage(v: ImageView?) {
        refreshIcon = v
        refreshIcon!!.clearAnimation()
        refreshIcon!!.isEnabled = true
        refreshIcon!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startRefreshAnimation()
                this@FragmentSmartHouse.refreshContent()
            }
        })
    }

    override fun refreshContent() {
        // May be called before onCreate has created the view model
        if (this::vm.isInitialized) {
            vm.getSmartDetectors()
        }
    }

    fun getRefreshIcon() = refreshIcon
    fun getViewModel() = vm

    fun setupRecycler() {
        LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        home_recycler.apply {
            layoutManager = LinearLayoutManager(activity)
            (itemAnimator as SimpleItemAnimator?)?.apply {
                supportsChangeAnimations = false
            }
        }
        // context!! needs the fragment attached, which holds because this is called from
        // onViewCreated.
        this.adapter = AdapterSmartHouse(this, context!!)
        home_recycler.adapter = adapter
    }

    fun startRefreshAnimation() {
        if (refreshIcon != null) {
            val icon = refreshIcon!!
            // The icon is disabled while spinning so extra taps cannot start further loads; the
            // infinite repeat keeps it turning until stopRefreshAnimation clears it.
            icon.isEnabled = false
            val animation = AnimationUtils.loadAnimation(activity, R.anim.clock_rotation)
            animation.repeatCount = Animation.INFINITE
            icon.startAnimation(animation)
            smart_home_swipe!!.isRefreshing = true
        }
    }

    fun stopRefreshAnimation() {
        if (refreshIcon != null) {
            val icon = refreshIcon!!
            icon.clearAnimation()
            icon.isEnabled = true
            smart_home_swipe.isRefreshing = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        vm = ViewModelProviders.of(this).get(DetectorsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_smart_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The request is fired before observing, which is fine because LiveData hands the latest
        // state to a new active observer.
        vm.getSmartDetectors()

        setupRecycler()

        // Bound to viewLifecycleOwner, so the observer goes away with the view and a recreated
        // view does not stack a second one.
        vm.smartDetectorsState.observe(viewLifecycleOwner, object : Observer<AppState<SmartDetectors>> {
            override fun onChanged(state: AppState<SmartDetectors>?) {
                if (state is AppState.Success) {
                    stopRefreshAnimation()
                    adapter.setSmartDetectors(state.data)
                    // The whole list is rebound, since no per-item change is reported.
                    adapter.notifyDataSetChanged()
                    home_recycler.visibility = View.VISIBLE
                    home_error_message.visibility = View.GONE
                } else if (state is AppState.Loading) {
                    startRefreshAnimation()
                    home_recycler.visibility = View.GONE
                    home_error_message.visibility = View.GONE
                } else if (state is AppState.Error) {
                    stopRefreshAnimation()
                    home_recycler.visibility = View.GONE
                    home_error_message.visibility = View.VISIBLE
                }
            }

        })

        smart_home_swipe.setOnRefreshListener(object:
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // With no icon, stopRefreshAnimation returns early and would never clear the swipe
                // spinner, so the swipe is cancelled here without loading.
                if (getRefreshIcon() != null) {
                    this@FragmentSmartHouse.refreshContent()
                } else {
                    smart_home_swipe.isRefreshing = false
                }
            }
        })
    }

    override fun changeDetectorActivation(addedOut: SmartDetectors.AddedOut, listener: AdapterSmartHouse.OnStateChangeListener) {
        // Observes the LiveData returned by changeState for this toggle and maps Loading, Success
        // and Error to the row listener's callbacks, adding a toast for the two outcomes.
        getViewModel().changeState(addedOut, listener).observe(viewLifecycleOwner, object : Observer<AppState<String>?> {
            override fun onChanged(result: AppState<String>?) {
                if (result is AppState.Success) {
                    listener.onSuccess()
                    ToastUtil.showSuccess(getString(R.string.detectors_activation_change_success), context)
                } else if (result is AppState.Error) {
                    listener.onError()
                    ToastUtil.showError(getString(R.string.detectors_activation_change_failed), context)
                } else if (result is AppState.Loading) {
                    listener.onLoading()
                }
            }
        })
    }

    /**
     * The cast requires the host activity to be MainTabScreen, otherwise it throws
     * ClassCastException.
     */
    override fun onDetectorsSelected(detectors: SmartDetectors) {
        (requireActivity() as MainTabScreen).showDetectorsActivation(detectors)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * No periodic updates here; content reloads only on demand through refreshContent.
     */
    override fun startUpdates() {
    }

    override fun stopUpdates() {
    }
}

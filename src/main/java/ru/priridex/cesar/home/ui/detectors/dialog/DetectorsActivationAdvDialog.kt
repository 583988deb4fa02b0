/*
 * Starts on an advertising panel and, after repeated taps on its label, switches to a list of
 * detector outputs that can be renamed or deleted through DetectorsViewModel. The host must pass
 * SmartDetectors through initDetectors before the hidden list is opened. Success results from the
 * ViewModel also rebuild the list. Closing pops the back stack, and the main tab is refreshed only
 * if data loaded successfully.
 */
package ru.priridex.cesar.home.ui.detectors.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.android.androidframework.util.system_utils.PhoneUtils
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.model.AppState
import ru.priridex.cesar.home.model.detectors.SmartDetectors
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesar.home.ui.detectors.DetectorsViewModel
import ru.priridex.cesar.home.util.KeyboardUtils
import rx.subscriptions.CompositeSubscription

class DetectorsActivationAdvDialog : Fragment() {

    lateinit var vm: DetectorsViewModel
    private lateinit var adapter: DetectorActionAdapter
    /**
     * Becomes true after a Success result and false after an Error, while Loading keeps the
     * previous value. It is read on close to decide whether to refresh the tab.
     */
    private var dataLoaded: Boolean = false

    private var tapCount: Int = 0

    /**
     * Must be set through initDetectors before the fifth tap on the label, or reading it throws.
     */
    lateinit var detectors: SmartDetectors


    private var subscriptions = CompositeSubscription()
    companion object {
    }

    fun initDetectors(detectors: SmartDetectors) {
        this.detectors = detectors
    }

    /**
     * Needs the view to exist and must run before buildItems, which uses the adapter.
     */
    private fun setupAdapter() {
        adapter = DetectorActionAdapter(
            object : OnDetectorActivationListener {
                override fun onRename(activationItem: ActivationAdapterItemMarker) {
                    // Title rows are ignored here and in onDelete, so only EditableItemData
                    // reaches the ViewModel.
                    if (activationItem is EditableItemData) {
                        vm.renameDetector(activationItem.id, activationItem.userOutName, activationItem.outType, activationItem.isSlider)
                    }
                }

                override fun onDelete(activationItem: ActivationAdapterItemMarker) {
                    if (activationItem is EditableItemData) {
                        vm.deleteDetector(activationItem.id)
                    }
                }

            }
        )
        this.requireView().findViewById<RecyclerView>(R.id.activationDetectorsRV).let {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }
    }

    /**
     * Replaces all adapter contents. A title row precedes each non-empty group, with remaining
     * outputs first and added ones after. For example, two remaining outputs and no added ones
     * give three rows: one title and two editable rows.
     */
    private fun buildItems(detectors: SmartDetectors) {
        val items: MutableList<ActivationAdapterItemMarker> = mutableListOf()

        if (detectors.remainOuts != null && detectors.remainOuts.isNotEmpty()) {
            items.add(TitleItemData(getString(R.string.detectors_activation_dialog_remainout_title)))
            detectors.remainOuts.forEach {
                items.add(EditableItemData(id = it.outNumber, userOutName = it.name, isSlider =  it.isSlider, outType = RowType.REMAINOUT))
            }
        }
        if (detectors.addedOuts != null && detectors.addedOuts.isNotEmpty()) {
            items.add(TitleItemData(getString(R.string.detectors_activation_dialog_addout_title)))
            detectors.addedOuts.forEach {
                items.add(EditableItemData(id = it.outNumber, userOutName = it.name, isSlider =  it.isSlider, outType = RowType.ADDOUT))
            }
        }
        adapter.setItems(items)
    }
    private fun showAdvertise() {
        this.requireView().findViewById<ConstraintLayout>(R.id.activationSettingsContainer).visibility = View.GONE
        this.requireView().findViewById<ConstraintLayout>(R.id.advertiseContainer).visibility = View.VISIBLE
    }

    private fun showSettings() {
        this.requireView().findViewById<ConstraintLayout>(R.id.activationSettingsContainer).visibility = View.VISIBLE
        this.requireView().findViewById<ConstraintLayout>(R.id.advertiseContainer).visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.dialog_activation_detectors_advertisement, container, false)
    }

    override fun onDestroyView() {
        // Hides the keyboard while the view still exists, before super tears it down.
        KeyboardUtils.hideSoftInputForSingleView(view?.findFocus())
        super.onDestroyView()
        subscriptions.unsubscribe()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the ViewModel is not shared with the activity or other
        // fragments.
        vm = ViewModelProviders.of(this).get(DetectorsViewModel::class.java)
        setupAdapter()
        // The advertising panel shows first, and a Success result may fill the list while it is
        // still hidden.
        showAdvertise()

        // The first four taps only raise tapCount from 0 to 4. The fifth and every later tap
        // rebuild the list from detectors and show the settings.
        this.requireView().findViewById<TextView>(R.id.adv_label).setOnClickListener { view ->
            when {
                //Количество тапов до показа скрытых настроек
                tapCount < 4 -> tapCount++
                else -> this@DetectorsActivationAdvDialog.buildItems(this@DetectorsActivationAdvDialog.detectors).also {
                    this@DetectorsActivationAdvDialog.showSettings()
                }
            }
        }
        this.requireView().findViewById<Button>(R.id.btn_call).setOnClickListener() {
            PhoneUtils.dialPhoneNumber(requireContext(), "+7 000 000 00 00")
        }
        this.requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener { view ->
                val activity = requireActivity()
                // Pops synchronously, then refreshes only when data loaded and the host activity
                // is a MainTabScreen.
                activity.supportFragmentManager.popBackStackImmediate()
                if (this@DetectorsActivationAdvDialog.dataLoaded) {
                    (activity as? MainTabScreen)?.controlFragment?.refreshTab()
                }
            }


        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        vm.smartDetectorsState.observe(viewLifecycleOwner, Observer { appState ->
            when (appState) {
                is AppState.Success -> {
                    buildItems(appState.data)
                    this@DetectorsActivationAdvDialog.dataLoaded = true
                }
                is AppState.Loading -> {}
                is AppState.Error -> {
                    this@DetectorsActivationAdvDialog.dataLoaded = false
                }

            }
        })
    }
}

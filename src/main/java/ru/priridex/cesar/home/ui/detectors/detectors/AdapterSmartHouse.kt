/*
 * Shows the outputs of one SmartDetectors object as a RecyclerView list: one activation row per
 * added output, followed by a single settings row at the end. Each activation row shows either a
 * switch or a pulse button, depending on isSlider. A tap hands the item and the row's holder to
 * the listener, which reports back through the OnStateChangeListener callbacks; these swap the
 * control for a progress bar and back again. setSmartDetectors must be called before the settings
 * row is tapped, since that row passes the lateinit smartDetectors to the listener.
 */
package ru.priridex.cesar.home.ui.detectors.detectors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.model.detectors.SmartDetectors

/**
 * The suppression covers the deprecated holder.adapterPosition read in onBindViewHolder.
 */
@Suppress("DEPRECATION")
class AdapterSmartHouse(
    val listener: OnSmartDetectorClickListener,
    private val context: Context
) : RecyclerView.Adapter<AdapterSmartHouse.BaseViewHolder<*>>() {
    private lateinit var smartDetectors: SmartDetectors
    private val sensorViewType = 0
    private val settingsViewType = 1
    /**
     * addedOuts sets the row count. setSmartDetectors replaces both lists with the instances held
     * by the SmartDetectors object, and those must be MutableLists at runtime for the casts to
     * succeed.
     */
    private var addedOuts = mutableListOf<SmartDetectors.AddedOut>()
    private var remainOuts = mutableListOf<SmartDetectors.RemainOut>()


    /**
     * Implemented by SmartSensorViewHolder. Each callback changes only a row whose pending request
     * still matches the item it currently shows.
     */
    interface OnStateChangeListener {
        fun onSuccess()
        fun onError()
        fun onLoading()
    }

    abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            sensorViewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detector_inner_activation_item, null)
                SmartSensorViewHolder(view)
            }
            settingsViewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detector_inner_activation_settings_item, null)
                SettingsViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }


    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is SmartSensorViewHolder -> {
                // Indexes addedOuts by holder.adapterPosition. Sensor rows occupy positions 0
                // until addedOuts.size, so for them the index is in range.
                val addedOutTmp = addedOuts[holder.adapterPosition]
                holder.bind(addedOutTmp)
            }
            is SettingsViewHolder -> {
                holder.bind("details")
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the settings row. For example, 3 added outputs give 4 rows at positions
        // 0 to 3, with position 3 as settings; with no outputs, only the settings row shows.
        return addedOuts.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position equal to addedOuts.size, which is the last one, is the settings type;
        // every earlier position is a sensor row.
        return if (position == addedOuts.size) settingsViewType else sensorViewType
    }

    fun setSmartDetectors(smartDetectors: SmartDetectors) {
        this.smartDetectors = smartDetectors
        addedOuts = smartDetectors.addedOuts as MutableList<SmartDetectors.AddedOut>
        remainOuts = smartDetectors.remainOuts as MutableList<SmartDetectors.RemainOut>
    }




    inner class SmartSensorViewHolder(view: View) : BaseViewHolder<SmartDetectors.AddedOut>(view), OnStateChangeListener {
        private lateinit var tempItem: SmartDetectors.AddedOut
        /**
         * tempItem is the item currently bound. pendingItem is set to it when a tap starts a
         * request and reset to null on rebind, so a callback that arrives after this recycled
         * holder was bound to another item fails the identity checks below and is ignored.
         */
        private var pendingItem: SmartDetectors.AddedOut? = null
        override fun bind(item: SmartDetectors.AddedOut) {
            tempItem = item
            pendingItem = null
            itemView.findViewById<ProgressBar>(R.id.progressActivation).visibility = View.GONE

            val textView = itemView.findViewById<TextView>(R.id.tv_activation_name)
            textView.text = item.name

            // isSlider picks the control: the switch for sliders, the pulse button otherwise. The
            // other control is hidden, so a recycled holder never shows both.
            if (item.isSlider) {
                val toggle = itemView.findViewById<SwitchCompat>(R.id.toggleActivationBtn)
                toggle.visibility = View.VISIBLE
                val pulseButton = itemView.findViewById<AppCompatImageButton>(R.id.pulseActivationBtn)
                pulseButton.visibility = View.GONE

                // The switch's initial state comes from the type string; see isSliderType.
                itemView.findViewById<SwitchCompat>(R.id.toggleActivationBtn).isChecked = isSliderType(item.type)

                // Both controls pass the same item and this holder to the listener, so the
                // listener can drive this row through the OnStateChangeListener callbacks.
                itemView.findViewById<SwitchCompat>(R.id.toggleActivationBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        pendingItem = item
                        listener.changeDetectorActivation(item, this@SmartSensorViewHolder)
                    }
                })
            } else {
                itemView.findViewById<SwitchCompat>(R.id.toggleActivationBtn).visibility = View.GONE
                itemView.findViewById<AppCompatImageButton>(R.id.pulseActivationBtn).visibility = View.VISIBLE

                itemView.findViewById<AppCompatImageButton>(R.id.pulseActivationBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        pendingItem = item
                        listener.changeDetectorActivation(item, this@SmartSensorViewHolder)
                    }
                })
            }
        }

        /**
         * A type of "open" or "pulse" gives false, so the switch starts off; any other string,
         * including an empty one, gives true.
         */
        fun isSliderType(type: String): Boolean {
            return when (type) {
                "open" -> false
                "pulse" -> false
                else -> true
            }
        }

        override fun onSuccess() {
            // Uses identity (!==), not equality, so a later item that is equal but a different
            // instance does not receive this result.
            if (pendingItem !== tempItem) return
            if (tempItem.isSlider) {
                itemView.findViewById<SwitchCompat>(R.id.toggleActivationBtn).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatImageButton>(R.id.pulseActivationBtn).visibility = View.VISIBLE
            }
            itemView.findViewById<ProgressBar>(R.id.progressActivation).visibility = View.GONE
        }

        override fun onError() {
            if (pendingItem !== tempItem) return
            if (tempItem.isSlider) {
                itemView.findViewById<SwitchCompat>(R.id.toggleActivationBtn).visibility = View.VISIBLE
                // A SwitchCompat has already flipped its checked state when its click listener
                // runs. On error it is flipped back, showing the state from before the tap.
                itemView.findViewById<SwitchCompat>(R.id.toggleActivationBtn).isChecked =
                        !itemView.findViewById<SwitchCompat>(R.id.toggleActivationBtn).isChecked
            } else {
                itemView.findViewById<AppCompatImageButton>(R.id.pulseActivationBtn).visibility = View.VISIBLE
            }
            itemView.findViewById<ProgressBar>(R.id.progressActivation).visibility = View.GONE
        }

        /**
         * Hides the row's control and shows the progress bar, until onSuccess or onError restores
         * the control.
         */
        override fun onLoading() {
            if (pendingItem !== tempItem) return
            if (tempItem.isSlider) {
                itemView.findViewById<SwitchCompat>(R.id.toggleActivationBtn).visibility = View.GONE
            } else {
                itemView.findViewById<AppCompatImageButton>(R.id.pulseActivationBtn).visibility = View.GONE
            }
            itemView.findViewById<ProgressBar>(R.id.progressActivation).visibility = View.VISIBLE
        }
    }

    inner class SettingsViewHolder(view: View) : BaseViewHolder<String>(view) {
        override fun bind(item: String) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Passes the whole SmartDetectors object, not a single output. This throws
                    // UninitializedPropertyAccessException if setSmartDetectors was never called.
                    listener.onDetectorsSelected(smartDetectors)
                }
            })
        }
    }
}

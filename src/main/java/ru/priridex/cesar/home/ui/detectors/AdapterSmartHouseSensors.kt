/*
 * Builds a list of detector groups where every row is a frame filled at bind time with one child
 * view per detector. The first detector of a group decides which holder is used: activation rows
 * get a toggle or a pulse button, while plain detector rows show name, room and temperature.
 * context, groups and listener must be assigned before the adapter is attached. Toggle and button
 * presses go to OnActivationListener rather than changing state here.
 */
package ru.priridex.cesar.home.ui.detectors

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.ui.detectors.model.ActivationState
import ru.priridex.cesar.home.ui.detectors.model.DetectorActivationEntity
import ru.priridex.cesar.home.ui.detectors.model.DetectorEntity
import ru.priridex.cesar.home.ui.detectors.model.DetectorGroupEntity

class AdapterSmartHouseSensors : RecyclerView.Adapter<AdapterSmartHouseSensors.ViewHolder>(), DialogInterface.OnClickListener {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; any value
     * other than activationViewType yields a DetectorViewHolder.
     */
    private val activationViewType: Int = 1
    private val detectorViewType: Int = 0
    /**
     * The three lateinit properties throw UninitializedPropertyAccessException if the list binds
     * or inflates before they are assigned.
     */
    lateinit var context: Context
    lateinit var groups: List<DetectorGroupEntity>
    lateinit var listener: OnActivationListener


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Both view types inflate the same row layout; the holders differ only in what they put
        // into its detectors_frame.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_smart_house_sensor, null)
        return if (viewType == activationViewType) DetectorActivationViewHolder(view) else DetectorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(groups[position], listener)
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the first detector is checked, so an empty detectors list throws
        // IndexOutOfBoundsException. A mixed group fails later, in the holder's cast of each
        // detector.
        return if (groups[position].detectors[0] is DetectorActivationEntity) {
            activationViewType
        } else {
            detectorViewType
        }
    }

    /**
     * Parameters are nullable, but both implementations apply !! to them, so null throws
     * NullPointerException.
     */
    abstract inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(entity: DetectorGroupEntity?, listener: OnActivationListener?)
    }

    inner class DetectorActivationViewHolder internal constructor(itemView: View) : ViewHolder(itemView) {

        private val detectorsFrame: LinearLayout = itemView.findViewById(R.id.detectors_frame)

        override fun bind(entity: DetectorGroupEntity?, listener: OnActivationListener?) {
            // Holders are recycled, so children from the previous group are removed first; without
            // this, rows would pile up on each rebind.
            detectorsFrame.removeAllViews()
            fillInnerItemContainer(entity!!, listener!!)
            // The settings entry is appended after all activation entries, so it is always the
            // last child of the frame.
            addActivationSettingsItem(listener)
        }

        private fun addActivationSettingsItem(listener: OnActivationListener) {
            val innerView = LayoutInflater.from(context).inflate(R.layout.detector_inner_activation_settings_item, null)
            innerView.findViewById<RelativeLayout>(R.id.rl_additional_frame).setOnClickListener { listener.onSettingsClick() }
            detectorsFrame.addView(innerView)
        }

        private fun fillInnerItemContainer(entity: DetectorGroupEntity, listener: OnActivationListener) {
            entity.detectors.forEach {
                it as DetectorActivationEntity
                // Entries without an item produce no child view but do not stop the loop.
                if (it.item == null) return@forEach

                val innerView = LayoutInflater.from(context).inflate(R.layout.detector_inner_activation_item, null)
                val activationName = innerView.findViewById<TextView>(R.id.tv_detector_activation_root)
                val additionalSwitch: SwitchCompat = innerView.findViewById(R.id.toggleActivationBtn)
                val pulseButton: ImageButton = innerView.findViewById<AppCompatImageButton>(R.id.pulseActivationBtn)
                val progressBar = innerView.findViewById<ProgressBar>(R.id.pb_progress_bar_root)

                activationName.text = it.item.name
                val type = it.item.type
                // The switch shows checked unless the type is "open" or "pulse": type "close"
                // gives true, "open" gives false.
                val switchState = !(type.contentEquals("open") || type.contentEquals("pulse"))
                val isSlider = it.item.isSlider
                // DEF shows an enabled switch or button, LOCK shows the same control disabled, and
                // LOAD shows only the progress bar. Each child is freshly inflated, so in LOCK the
                // progress bar keeps its layout default.
                when (it.state) {
                    ActivationState.DEF -> {
                        progressBar.visibility = View.GONE
                        additionalSwitch.visibility = View.GONE
                        pulseButton.visibility = View.GONE
                        if (isSlider) {
                            additionalSwitch.visibility = View.VISIBLE
                            additionalSwitch.isEnabled = true
                            additionalSwitch.isChecked = switchState
                        } else {
                            pulseButton.visibility = View.VISIBLE
                            pulseButton.isEnabled = true
                        }
                    }
                    ActivationState.LOCK -> {
                        additionalSwitch.visibility = View.GONE
                        pulseButton.visibility = View.GONE
                        if (isSlider) {
                            additionalSwitch.visibility = View.VISIBLE
                            additionalSwitch.isChecked = switchState
                            additionalSwitch.isEnabled = false
                        } else {
                            pulseButton.visibility = View.VISIBLE
                            pulseButton.isEnabled = false
                        }
                    }
                    ActivationState.LOAD -> {
                        progressBar.visibility = View.VISIBLE
                        additionalSwitch.visibility = View.GONE
                        pulseButton.visibility = View.GONE
                    }
                }

                // The listener is attached only after isChecked has been set above, so setting the
                // bound state does not call onActivationClick.
                additionalSwitch.setOnCheckedChangeListener { _, _ ->
                    // Undo the user's toggle and let the listener handle the activation
                    additionalSwitch.isChecked = !additionalSwitch.isChecked
                    // Passes the whole activation entity; the listener decides how to activate it
                    // and how the row is refreshed.
                    listener.onActivationClick(it)
                }
                pulseButton.setOnClickListener { _ ->
                    listener.onActivationClick(it)
                }
                detectorsFrame.addView(innerView)
            }
        }
    }


    inner class DetectorViewHolder internal constructor(itemView: View) : ViewHolder(itemView) {

        private val detectorsFrame: LinearLayout = itemView.findViewById(R.id.detectors_frame)

        override fun bind(entity: DetectorGroupEntity?, listener: OnActivationListener?) {
            detectorsFrame.removeAllViews()
            entity!!.detectors.forEach {
                it as DetectorEntity
                // Positional destructuring takes the first, second and fourth components of
                // DetectorEntity. Reordering that type's components would silently swap these
                // values.
                val (sensorName, roomName, _, temperature) = it
                val innerView = LayoutInflater.from(context).inflate(R.layout.detector_inner_item, null)

                val roomNameView = innerView.findViewById<TextView>(R.id.tv_detector_room_name_root)
                val roomTempView = innerView.findViewById<TextView>(R.id.tv_detector_room_temp_root)
                val sensorNameView = innerView.findViewById<TextView>(R.id.tv_detector_sensor_name_root)

                // A null or empty name is shown as an empty string.
                sensorNameView.text = if (TextUtils.isEmpty(sensorName)) "" else sensorName
                roomNameView.text = roomName
                if (temperature != null) {
                    roomTempView.visibility = View.VISIBLE
                    // The temperature is formatted through the detector_temp_format string; when
                    // it is null, the view is cleared and removed from layout.
                    roomTempView.text = context.getString(R.string.detector_temp_format, temperature)
                } else {
                    roomTempView.text = ""
                    roomTempView.visibility = View.GONE
                }
                detectorsFrame.addView(innerView)
            }
            // Marks the group as bound once; only this holder type clears the flag.
            entity.isFirstBind = false
        }

    }

    /**
     * Dialog button clicks routed to this adapter are ignored.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

/*
 * Supplies the fixed grid of camera types offered for manual setup, one inflated row per
 * ManualCameraItem. The list is filled once in the constructor and never changes. Each holder
 * receives the adapter's listener when it is created and reports the bound type on click. As a
 * result, the listener has to be set before the RecyclerView creates its rows.
 */
package ru.priridex.cesar.home.ui.camera.addcamera

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.priridex.cesar.home.R

class ManualAddCameraAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds six entries in the order V1, V2, V3, V4, V5, V7. ManualCameraType values outside these
     * six are not offered.
     */
    val items = mutableListOf<ManualCameraItem>()
    var listener: Listener? = null

    /**
     * Adds the six fixed entries here, so getItemCount is always 6.
     */
    init {
        items.add(ManualCameraItem(ManualCameraType.V1))
        items.add(ManualCameraItem(ManualCameraType.V2))
        items.add(ManualCameraItem(ManualCameraType.V3))
        items.add(ManualCameraItem(ManualCameraType.V4))
        items.add(ManualCameraItem(ManualCameraType.V5))
        items.add(ManualCameraItem(ManualCameraType.V7))
    }

    /**
     * Returns a single view type, so onCreateViewHolder always builds a CameraManualViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CameraManualViewHolder) {
            holder.bind(items[position].type)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_manual_add_camera, parent, false)
        // Captures the listener current at creation; replacing listener later does not reach
        // holders that already exist.
        return CameraManualViewHolder(
            view,
            listener
        )
    }

    /**
     * Fills one row with the title and picture for its type and forwards taps to the captured
     * listener.
     */
    class CameraManualViewHolder(itemView: View, val listener: Listener?): RecyclerView.ViewHolder(itemView) {

        fun bind(type: ManualCameraType) {
            when (type) {
                ManualCameraType.V1 -> {
                    itemView.findViewById<TextView>(R.id.manual_title).text = itemView.context.getString(R.string.camera_manual_v1)
                    // V1 and V3 use the same picture and differ only in title.
                    itemView.findViewById<ImageView>(R.id.manual_image).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_v1_3_camera))
                }

                ManualCameraType.V2 -> {
                    itemView.findViewById<TextView>(R.id.manual_title).text = itemView.context.getString(R.string.camera_manual_v2)
                    itemView.findViewById<ImageView>(R.id.manual_image).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_v2_camera))
                }

                ManualCameraType.V3 -> {
                    itemView.findViewById<TextView>(R.id.manual_title).text = itemView.context.getString(R.string.camera_manual_v3)
                    itemView.findViewById<ImageView>(R.id.manual_image).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_v1_3_camera))
                }

                ManualCameraType.V4 -> {
                    itemView.findViewById<TextView>(R.id.manual_title).text = itemView.context.getString(R.string.camera_manual_v4)
                    itemView.findViewById<ImageView>(R.id.manual_image).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_v4_camera))
                }

                ManualCameraType.V5 -> {
                    itemView.findViewById<TextView>(R.id.manual_title).text = itemView.context.getString(R.string.camera_manual_v5)
                    itemView.findViewById<ImageView>(R.id.manual_image).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_v5_camera))
                }

                ManualCameraType.V7 -> {
                    itemView.findViewById<TextView>(R.id.manual_title).text = itemView.context.getString(R.string.camera_manual_v7)
                    itemView.findViewById<ImageView>(R.id.manual_image).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_v7_camera))
                }

                else -> {

                }
            }

            // Re-registered on every bind so a recycled row reports the type it now shows.
            itemView.findViewById<LinearLayout>(R.id.item_root).setOnClickListener {
                listener?.onManualCameraSelected(type)
            }
        }
    }
}

/*
 * Turns a list of SectionDetectors into RecyclerView rows, one row per section. Each row shows a
 * numbered heading and a nested LinearLayout. That layout is emptied and rebuilt on every bind,
 * with one inflated sub-view per detector showing its room name, sensor type and an optional
 * temperature. Tapping the row header switches the expandable frame between states and rotates the
 * arrow icon to match. The whole list is replaced at once through setSections.
 */
package ru.priridex.cesar.home.ui.detectors.detectors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.cachapa.expandablelayout.ExpandableLayout
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.model.detectors.SectionDetectors

class AdapterDetectors(
    val context: Context
) :
    RecyclerView.Adapter<AdapterDetectors.GeneralDetectorViewHolder>() {

        /**
         * Backing list read by getItemCount and onBindViewHolder. setSections stores the caller's
         * own list instance here, so later edits the caller makes to that list become visible once
         * the adapter is notified.
         */
        private var items = mutableListOf<SectionDetectors>()


    override fun onBindViewHolder(holder: AdapterDetectors.GeneralDetectorViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AdapterDetectors.GeneralDetectorViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.detector_item_new, null)
        return GeneralDetectorViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it alter what the adapter
     * shows.
     */
    fun getSections(): MutableList<SectionDetectors> = items

    /**
     * At runtime the argument must be a MutableList, otherwise the cast throws ClassCastException.
     */
    fun setSections(items: List<SectionDetectors>) {
        this.items.clear()
        this.items = items as MutableList<SectionDetectors>
    }

    inner class GeneralDetectorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val expandableLayout: ExpandableLayout = itemView.findViewById(R.id.expanable_frame)
        private val arrowView: ImageView = itemView.findViewById(R.id.iv_arrow)
        private val sectionNameView: TextView = itemView.findViewById(R.id.tv_section_name)

        fun bind(item: SectionDetectors) {
            // The heading is the number, then the name; for example, sectionNumber 3 and
            // sectionName "Hall" give "3. Hall".
            sectionNameView.text = "%s. %s".format(item.sectionNumber, item.sectionName)

            // Rows from a previous bind of this holder are dropped before adding the new ones
            itemView.findViewById<LinearLayout>(R.id.detectors_frame).removeAllViews()

            // Inflates one detector_inner_item view per detector. An empty listDetectors leaves
            // the frame empty, but the heading is still shown.
            item.listDetectors.forEach { űslit ->
                val detectorView = LayoutInflater.from(context).inflate(R.layout.detector_inner_item, null)

                val roomNameView = detectorView.findViewById<TextView>(R.id.tv_room_name)
                roomNameView.text = űslit.roomName
                // Sensor type text is assigned in both branches, so an empty type shows blank
                // rather than any default text from the layout.
                if (űslit.sensorType.isNotEmpty()) {
                    val roomTypeTV = detectorView.findViewById<TextView>(R.id.tv_sensor_type)
                    roomTypeTV.text = űslit.sensorType
                } else
                    detectorView.findViewById<TextView>(R.id.tv_sensor_type).text = ""

                // A null temperature hides the field entirely; otherwise the value is formatted
                // through the detector_temp_format string resource.
                if (űslit.tempValue != null) {
                    val tempValueView = detectorView.findViewById<TextView>(R.id.tv_room_temp)
                    tempValueView.text = context.getString(R.string.detector_temp_format, űslit.tempValue)
                } else {
                    detectorView.findViewById<TextView>(R.id.tv_room_temp).visibility = View.GONE
                }
                itemView.findViewById<LinearLayout>(R.id.detectors_frame).addView(detectorView)

                // A tap on a collapsed frame calls collapse(), which expands the frame and turns
                // the arrow from 180 to 0 degrees. In any other state it calls expand(), which
                // collapses the frame and turns the arrow from 0 to 180 degrees.
                itemView.findViewById<RelativeLayout>(R.id.detectors_layout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (expandableLayout.state == ExpandableLayout.State.COLLAPSED)
                            collapse(expandableLayout)
                        else
                            expand(expandableLayout)
                    }
                })
            }
        }

        fun expand(container: ExpandableLayout) {
            container.collapse()
            arrowView.startAnimation(createRotateAnimation(0f, 180f))
        }

        fun collapse(container: ExpandableLayout) {
            container.expand()
            arrowView.startAnimation(createRotateAnimation(180f, 0f))
        }

        /**
         * Rotates about the view's centre (0.5 of its width and height) over 300 ms with
         * deceleration. fillAfter keeps the arrow at its end angle after the animation finishes,
         * because the view's own rotation property is never changed.
         */
        private fun createRotateAnimation(from: Float, to: Float): RotateAnimation {
            return RotateAnimation(
                    from,
                    to,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
            ).apply {
                duration = 300
                fillAfter = true
                setInterpolator(
                        context,
                        android.R.anim.decelerate_interpolator
                )
            }
        }
    }
}

/*
 * Adapter for a RecyclerView list that mixes heading rows with editable output rows, where the
 * user can rename an output, pick slider or pulse mode, or delete it. setItems keeps the caller's
 * item objects, getItemViewType chooses a holder by item class, and onBindViewHolder hands each
 * item to its holder's bind. bind attaches click handlers that change the shared item in place and
 * report renames and deletions to the listener. Within this adapter, loadState is never set back
 * to DEF, so a row's spinner stays visible until the caller supplies updated items.
 */
package ru.priridex.cesar.home.ui.detectors.dialog

import android.content.Context
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.util.KeyboardUtils

class DetectorActionAdapter(private val listener: OnDetectorActivationListener) : RecyclerView.Adapter<DetectorActionAdapter.ViewHolder>() {
    private val items = ArrayList<ActivationAdapterItemMarker>()

    /**
     * View type codes returned by getItemViewType. onCreateViewHolder only compares against
     * titleViewType, so any other value produces an editable row.
     */
    private val titleViewType = 0
    private val editableViewType = 1

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fills one row's views from an item and wires its handlers. Each holder ignores items of
         * a type it does not handle.
         */
        abstract fun bind(item: ActivationAdapterItemMarker, listener: OnDetectorActivationListener, adapter: DetectorActionAdapter)
    }

    class EditableViewHolder(itemView: View) : ViewHolder(itemView) {
        override fun bind(
                item: ActivationAdapterItemMarker,
                listener: OnDetectorActivationListener,
                adapter: DetectorActionAdapter
        ) {
            // A non-editable item leaves the row unchanged.
            if (item is EditableItemData) {
                val data = item
                itemView.findViewById<TextView>(R.id.outputCode).text = "${data.id}."
                itemView.findViewById<AppCompatRadioButton>(R.id.sliderButton).isChecked = true


                // Exactly one of the two mode buttons ends up checked, matching isSlider.
                if (data.isSlider) {
                    itemView.findViewById<AppCompatRadioButton>(R.id.sliderButton).isChecked = true
                    itemView.findViewById<AppCompatRadioButton>(R.id.pulseButton).isChecked = false
                } else {
                    itemView.findViewById<AppCompatRadioButton>(R.id.sliderButton).isChecked = false
                    itemView.findViewById<AppCompatRadioButton>(R.id.pulseButton).isChecked = true
                }

                // Rebinding a recycled view resets the field's enabled state and the type group's
                // visibility to match this row's state.
                when (data.state) {
                    RowState.LOCK -> {
                        itemView.findViewById<EditText>(R.id.changeActivationET).isEnabled = false
                        itemView.findViewById<Group>(R.id.typeGroup).visibility = View.GONE
                    }
                    RowState.EDITABLE -> {
                        itemView.findViewById<EditText>(R.id.changeActivationET).isEnabled = true
                        itemView.findViewById<Group>(R.id.typeGroup).visibility = View.VISIBLE
                    }
                }

                // Only ADDOUT rows get a delete button. Both branches show the stored user name,
                // and REMAINOUT rows also get a hint.
                when (data.outType) {
                    RowType.ADDOUT -> {
                        itemView.findViewById<AppCompatImageButton>(R.id.deleteBtn).visibility = View.VISIBLE
                        itemView.findViewById<EditText>(R.id.changeActivationET).setText(Editable.Factory.getInstance().newEditable(data.userOutName))

                    }
                    RowType.REMAINOUT -> {
                        itemView.findViewById<AppCompatImageButton>(R.id.deleteBtn).visibility = View.GONE
                        itemView.findViewById<EditText>(R.id.changeActivationET).setText(Editable.Factory.getInstance().newEditable(data.userOutName))
                        itemView.findViewById<EditText>(R.id.changeActivationET).hint = itemView.context.getString(R.string.detectors_activation_dialog_hint)
                    }
                }

                // The pencil icon means the row is locked and the save icon means it is editable.
                // lockRow and editRow switch between the same two icons.
                itemView.findViewById<AppCompatImageButton>(R.id.renameBtn).apply {
                    setImageResource(
                            when (data.state) {
                                RowState.LOCK -> R.drawable.change_pin_name_pencil
                                RowState.EDITABLE -> R.drawable.change_pin_name_save
                            }
                    )
                }

                // The spinner is shown only while the row waits for the listener's result.
                itemView.findViewById<ProgressBar>(R.id.progress).visibility = when (data.loadState) {
                    ActionState.DEF -> View.GONE
                    ActionState.LOAD -> View.VISIBLE
                }

                //edit or save name
                itemView.findViewById<AppCompatImageButton>(R.id.renameBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // data.state is read when the click happens, not when the row is bound, so
                        // the toggle follows changes made by lockRow and editRow.
                        when (data.state) {
                            RowState.LOCK -> {
                                editRow(data)
                                itemView.findViewById<Group>(R.id.typeGroup).visibility = View.VISIBLE
                            }
                            RowState.EDITABLE -> {
                                val newData = itemView.findViewById<EditText>(R.id.changeActivationET).text.toString().trim()
                                // A blank or whitespace-only name is ignored and the row stays
                                // editable, so no empty name is ever passed to onRename.
                                if (newData.isNotEmpty()) {
                                    // The new name and mode are written to the item before
                                    // onRename, so the listener receives the updated values. The
                                    // row is marked as loading only after the callback returns.
                                    data.userOutName = newData
                                    // The mode comes from the slider button. For example, if pulse
                                    // is checked, the slider button is unchecked and isSlider
                                    // becomes false.
                                    data.isSlider = itemView.findViewById<AppCompatRadioButton>(R.id.sliderButton).isChecked
                                    lockRow(data)
                                    listener.onRename(data)
                                    data.loadState = ActionState.LOAD
                                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                                }
                                //else do nothing
                            }
                        }
                    }
                })

                //delete out
                itemView.findViewById<AppCompatImageButton>(R.id.deleteBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The item stays in the list. The row only switches to loading, and the
                        // caller is left to remove it and resubmit the items.
                        listener.onDelete(data)
                        data.loadState = ActionState.LOAD
                        itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    }
                })

                //toggle
                itemView.findViewById<AppCompatRadioButton>(R.id.pulseButton).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    // Checking pulse unchecks slider and unchecking pulse checks slider, so the
                    // pair stays mutually exclusive.
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        itemView.findViewById<AppCompatRadioButton>(R.id.sliderButton).isChecked = !isChecked
                        buttonView?.isChecked = isChecked
                    }
                })
            }
        }

        /**
         * Returns the row to read-only mode and hides the keyboard for whichever view inside the
         * row currently has focus.
         */
        private fun lockRow(data: EditableItemData) {
            data.state = RowState.LOCK
            itemView.findViewById<AppCompatImageButton>(R.id.renameBtn).setImageResource(R.drawable.change_pin_name_pencil)
            itemView.findViewById<EditText>(R.id.changeActivationET).isEnabled = false
            KeyboardUtils.hideSoftInputForSingleView(itemView.findFocus())
        }

        /**
         * Makes the name field editable, gives it focus and asks for the soft keyboard with
         * SHOW_IMPLICIT.
         */
        private fun editRow(data: EditableItemData) {
            data.state = RowState.EDITABLE
            itemView.findViewById<AppCompatImageButton>(R.id.renameBtn).setImageResource(R.drawable.change_pin_name_save)
            itemView.findViewById<EditText>(R.id.changeActivationET).isEnabled = true
            itemView.findViewById<EditText>(R.id.changeActivationET).requestFocus()
            itemView.findViewById<EditText>(R.id.changeActivationET).requestFocusFromTouch()

            val imm = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(itemView.findViewById<EditText>(R.id.changeActivationET), InputMethodManager.SHOW_IMPLICIT)

        }
    }

    /**
     * Heading rows only show the item's name and have no handlers.
     */
    class TitleViewHolder(itemView: View) : ViewHolder(itemView) {
        override fun bind(
                item: ActivationAdapterItemMarker,
                listener: OnDetectorActivationListener,
                adapter: DetectorActionAdapter
        ) {
            if (item is TitleItemData) {
                itemView.findViewById<TextView>(R.id.tv_activation_name).text = item.name
            }
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setItems(newItems: List<ActivationAdapterItemMarker>) {
        items.clear()
        items.addAll(newItems)
        // Only the item references are copied, so the row objects are shared with the caller and
        // the holders mutate them in place (userOutName, isSlider, state, loadState).
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list there is no position to look up, so the title type is returned.
        if (items.isEmpty()) return titleViewType
        // For example, items [Title, Editable, Editable] give the view types 0, 1, 1.
        return if (items[position] is TitleItemData) titleViewType else editableViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout and the holder class are both chosen from the same type check, so each layout
        // is always paired with its own holder.
        val layout = if (viewType == titleViewType) R.layout.detector_dialog_title else R.layout.dialog_activation_settings_item

        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return if (viewType == titleViewType) {
            TitleViewHolder(view)
        } else {
            EditableViewHolder(view)

        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The adapter's single listener is passed to every row, so callbacks from all rows arrive
        // at the same place.
        holder.bind(items[position], listener, this)
    }
}

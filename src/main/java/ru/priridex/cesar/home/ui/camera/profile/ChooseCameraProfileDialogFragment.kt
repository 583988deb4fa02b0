/*
 * Shows a full-screen dialog listing four camera profiles and reports a tapped row to a host
 * Listener; the profile passed to newInstance is shown as pressed. newInstance stores the active
 * type in the arguments, and onViewCreated reads it back and marks it in ProfileItemAdapter.
 * onAttach takes the listener from the parent fragment, or from the host context when there is
 * none, and gives it to the adapter. The adapter passes it to each ViewHolder it creates, and
 * onDetach clears it again. Back presses and outside taps do not close the dialog; the close
 * button dismisses it.
 */
package ru.priridex.cesar.home.ui.camera.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.priridex.cesar.home.R

class ChooseCameraProfileDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(activeType: CameraProfileType): ChooseCameraProfileDialogFragment {
            return ChooseCameraProfileDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("active_type", activeType)
                }
            }
        }

    }

    /**
     * Must be implemented by the parent fragment, or by the host activity when there is no parent
     * fragment, because onAttach casts to it and throws ClassCastException otherwise.
     */
    interface Listener {
        fun onProfileSelected(profile: CameraProfileType)
    }

    /**
     * Each profile carries the integer code that getTypeFromBack matches against.
     */
    enum class CameraProfileType(val backEndType: Int) {
        SHIELD(3), OBSERVER(2), HOME(1), OFF(0);

        companion object {
            @JvmStatic
            fun getTypeFromBack(backEndType: Int): CameraProfileType = values().find { it.backEndType == backEndType } ?: HOME
        }

    }

    /**
     * Created together with the fragment, so onAttach can give it the listener before any view
     * exists.
     */
    private val adapter = ProfileItemAdapter()

    private var listener: Listener? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Prefers the parent fragment when the dialog is shown from a fragment; the unchecked cast
        // fails at once if the host does not implement Listener.
        listener = if (parentFragment != null) parentFragment as Listener else context as Listener
        adapter.setListener(listener)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Neither the back key nor a tap outside closes the dialog, which leaves the close button
        // as the way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.isCancelable = false
        return inflater.inflate(R.layout.choose_camera_profile, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only after the dialog has been created, so the full-screen size is
        // applied here.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDetach() {
        // Drops the host reference so that neither the fragment nor the adapter holds the detached
        // host.
        listener = null
        adapter.setListener(null)
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.profile_chooser_list).apply {
            layoutManager = LinearLayoutManager(this@ChooseCameraProfileDialogFragment.context)
            this.adapter = this@ChooseCameraProfileDialogFragment.adapter
        }
        // A missing or wrong-typed argument falls back to HOME.
        val activeType = arguments?.getSerializable("active_type") as? CameraProfileType ?: CameraProfileType.HOME
        // Marks the active row; the rebind that this triggers draws it as pressed.
        adapter.selectProfile(activeType)
        requireView().findViewById<ImageButton>(R.id.dialog_close_btn).setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * The listener is fixed when the holder is created, so each holder keeps whatever listener the
     * adapter held at that moment.
     */
    private class ViewHolder(private val root: View, val listener: Listener?) : RecyclerView.ViewHolder(root) {

        fun bindProfile(profileType: CameraProfileType) {
            // Holders are reused for other rows, so any pressed look left over from an earlier row
            // is cleared first.
            setPressedState(false)
            when (profileType) {
                CameraProfileType.SHIELD -> {
                    root.findViewById<TextView>(R.id.item_profile_title).text = root.context.getString(R.string.camera_profile_security_title)
                    root.findViewById<TextView>(R.id.item_profile_description).text = root.context.getString(R.string.camera_profile_security_description)
                    root.findViewById<ImageView>(R.id.item_profile_icon).setImageDrawable(ContextCompat.getDrawable(root.context, R.drawable.camera_profile_shiled_correct_selector))

                }
                CameraProfileType.OBSERVER -> {
                    root.findViewById<TextView>(R.id.item_profile_title).text = root.context.getString(R.string.camera_profile_observer_title)
                    root.findViewById<TextView>(R.id.item_profile_description).text = root.context.getString(R.string.camera_profile_observer_description)
                    root.findViewById<ImageView>(R.id.item_profile_icon).setImageDrawable(ContextCompat.getDrawable(root.context, R.drawable.camera_profile_camera_selector))
                }
                CameraProfileType.HOME -> {
                    root.findViewById<TextView>(R.id.item_profile_title).text = root.context.getString(R.string.camera_profile_home_title)
                    root.findViewById<TextView>(R.id.item_profile_description).text = root.context.getString(R.string.camera_profile_home_description)
                    root.findViewById<ImageView>(R.id.item_profile_icon).setImageDrawable(ContextCompat.getDrawable(root.context, R.drawable.camera_profile_home_selector))
                }
                CameraProfileType.OFF -> {
                    root.findViewById<TextView>(R.id.item_profile_title).text = root.context.getString(R.string.camera_profile_turn_off_title)
                    root.findViewById<TextView>(R.id.item_profile_description).text = root.context.getString(R.string.camera_profile_turn_down_description)
                    root.findViewById<ImageView>(R.id.item_profile_icon).setImageDrawable(ContextCompat.getDrawable(root.context, R.drawable.camera_profile_shiled_selector))
                }
            }


            // A tap only draws this row as pressed and calls the listener; it does not update the
            // adapter's items or close the dialog, and other rows keep their look.
            root.findViewById<ConstraintLayout>(R.id.item_root).setOnClickListener {
                setPressedState(true)
                listener?.onProfileSelected(profileType)
            }
        }


        /**
         * The pressed and focusable flags on the title, the icon and the row root together make up
         * the selected look of a row.
         */
        fun setPressedState(pressed: Boolean) {
            root.findViewById<TextView>(R.id.item_profile_title).apply {
                this.isFocusable = pressed
                this.isPressed = pressed
            }
            root.findViewById<ImageView>(R.id.item_profile_icon).apply {
                this.isFocusable = pressed
                this.isPressed = pressed
            }
            root.findViewById<ConstraintLayout>(R.id.item_root).apply {
                this.isFocusable = pressed
                this.isPressed = pressed
            }
        }
    }

    private inner class ProfileItemAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount() = items.size
        /**
         * Each pair is (selected, profile); the list order sets the row order, and every profile
         * appears exactly once.
         */
        private val items = mutableListOf(Pair(false, CameraProfileType.SHIELD),
            Pair(false, CameraProfileType.OBSERVER),
            Pair(false, CameraProfileType.HOME),
            Pair(false, CameraProfileType.OFF))

        private var listener: Listener? = null

        /**
         * Swaps the profile's pair for one flagged true at the same index, then rebinds every row.
         * For example, HOME sits at index 2. Every profile is in items, so the index is never -1,
         * and flags set by earlier calls stay as they are.
         */
        fun selectProfile(profileType: CameraProfileType) {
            val index = items.indexOfFirst { it.second == profileType }
            items.removeAt(index)
            items.add(index, Pair(true, profileType))
            notifyDataSetChanged()
        }

        fun setListener(listener: Listener?) {
            this.listener = listener
        }

        /**
         * All rows share one layout, so there is a single view type.
         */
        override fun getItemViewType(position: Int) = 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindProfile(items[position].second)
            // Runs after bindProfile has reset the pressed state, so the stored flag decides the
            // final look.
            holder.setPressedState(items[position].first)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_camera_profile_choose, parent, false), listener)
        }


    }


}

/*
 * Shows the user's pins in a list where each name can be edited in place and sent to the server.
 * Pins are read from Realm as detached copies and handed to PinsAdapter. Each row switches between
 * a read-only mode and an editing mode, kept in its view holder's EditMode. Committing a name
 * sends it through the rest service; on a positive result the Realm record is updated and the list
 * is reloaded from Realm. onViewCreated must run before any save, because it creates the
 * subscription container that onDestroyView clears.
 */
package ru.priridex.cesar.home.ui.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import io.realm.Realm

import kotlinx.android.synthetic.main.fragment_settings_change_pins_names.*

import ru.priridex.cesar.home.MyApp
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.db.realm.model.PinModelRealm
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesar.home.util.NotifyUtils
import ru.priridex.cesarcar_home.utils.ToastUtil

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ChangePinNamesFragment : Fragment() {

    /**
     * Holds in-flight rename requests. It is assigned in onViewCreated, so touching it before the
     * view exists throws, and clearing it in onDestroyView drops responses that arrive after the
     * view is gone.
     */
    lateinit var subscriptions: CompositeSubscription

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_change_pins_names, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscriptions.clear()
        // Uses the fragment's own view token to close a keyboard left open by a row that was still
        // being edited.
        hideKeyboard(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new container for each view, so each view lifetime tracks only its own requests.
        subscriptions = CompositeSubscription()
        // In demo mode taps on this frame open the demo dialog instead of editing
        if (MyApp.isDemo()) {
            main_pin_name.visibility = View.VISIBLE
            main_pin_name.setOnClickListener { NotifyUtils(activity).createDemoDialog(activity) }
            main_pin_name.isFocusable = true
            main_pin_name.isClickable = true

        } else {
            main_pin_name.visibility = View.GONE
            main_pin_name.setOnClickListener(null)
            main_pin_name.isFocusable = false
            main_pin_name.isClickable = false
        }

        // The list must be set up before anything else touches it, because loadPins reads the
        // adapter back from lvChangePins.
        setupPinList()
        setupToolbar()
    }




    private fun showUpdateError() {
        ToastUtil.showError(getString(R.string.error_while_update_pin_name), context)
    }

    private fun hideKeyboard(view: View?) {
        // The nullable cast and safe calls mean that with no activity or no view nothing is hidden
        // and nothing throws.
        val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun setupPinList() {
        val adapter = PinsAdapter()
        lvChangePins.adapter = adapter
        lvChangePins.itemsCanFocus = true
        lvChangePins.isFastScrollEnabled = false
        loadPins()
    }

    private fun trackRenameEvent(actionId: Int, categoryId: Int, labelId: Int) {
        var body = FirebaseTrackerModel(
                action = getString(actionId),
                category = getString(categoryId),
                label = getString(labelId)
        )
        Injectors.getInjector(requireContext()).firebaseTracker.trackEvent(
                screenName = getString(R.string.analytics_screen_name_rename_object),
                firebaseTrackerModel = body
        )
    }

    /**
     * The analytics event is sent before the request, so it is recorded for every attempt, whether
     * or not the rename succeeds.
     */
    private fun savePinName(pin: String, pinName: String) {

        trackRenameEvent(
                actionId = R.string.analytics_action_name_rename_object_save,
                categoryId = R.string.analytics_category_name_rename_object_save,
                labelId = R.string.analytics_label_name_rename_object_save
        )

        // Runs the request on the io scheduler and handles it on the main thread. The progress
        // frame appears on subscribe and is hidden on both success and error, so it never stays on
        // screen after a response.
        subscriptions.add(
                Injectors.getInjector(context).restService
                        .updatePinName(pin,pinName)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(Action0 { setProgressVisible(true) })
                        .doOnError(Action1 { setProgressVisible(false) })
                        .doOnSuccess(Action1 { setProgressVisible(false) })
                        .subscribe(
                                Action1 {
                                    // An unsuccessful HTTP status and an empty body both count as
                                    // failures. Exceptions from the request go to the second
                                    // Action1 instead.
                                    if (!it.isSuccessful || it.body() == null) {
                                        showUpdateError()
                                    } else {
                                        it.body()!!.apply {
                                            // result is the server's own verdict. A well-formed
                                            // response with result false is still shown as an
                                            // error.
                                            if (result) {
                                                Realm.getDefaultInstance().use { realm ->
                                                    realm.executeTransaction {
                                                        // Only the first record with this pin is renamed. If
                                                        // none is found, nothing changes locally, but the
                                                        // list is still reloaded and success is still shown.
                                                        realm.where(PinModelRealm::class.java).equalTo("pin", pin).findFirst()?.apply {
                                                            this.pinName = pinName
                                                        }
                                                        loadPins()
                                                        ToastUtil.showSuccess(
                                                                getString(R.string.successfully_update_pin_name),
                                                                context)
                                                    }
                                                }
                                            } else {
                                                showUpdateError()
                                            }
                                        }
                                    }
                                },
                                Action1 { showUpdateError() }
                        ))

    }

    private fun setProgressVisible(isVisible: Boolean) {
        progress_frame.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setupToolbar() {
        (requireActivity().findViewById(R.id.toolbar) as Toolbar).apply {
            findViewById<ImageView>(R.id.updateIcon).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.settings_change)

            (requireActivity() as MainTabScreen)
                    .apply {
                        // Casts the host to MainTabScreen, so any other activity would throw here.
                        // The drawer is locked closed and its indicator hidden, which leaves the
                        // back button below as the only way out.
                        with(drawerToggle) {
                            isDrawerIndicatorEnabled = false
                            findViewById<View>(R.id.drawer_layout).apply {
                                (this as DrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                            }
                        }
                    }

            findViewById<LinearLayout>(R.id.backIconTouch).apply {
                visibility = View.VISIBLE
                setOnClickListener { requireActivity().onBackPressed() }
            }
        }
    }

    /**
     * copyFromRealm makes unmanaged copies, so the adapter can keep using them after use closes
     * the Realm. Edits to these copies do not reach the database.
     */
    private fun loadPins() {
        Realm.getDefaultInstance().use { realm ->
            val pins = realm.where(PinModelRealm::class.java).findAll()
            (realm.copyFromRealm(pins) as List<PinModelRealm>)
                    .apply { (lvChangePins.adapter as PinsAdapter).setItems(this) }
        }
    }


    companion object {

        @JvmStatic
        fun newInstance(): Fragment {
            return ChangePinNamesFragment()
        }
    }


    /**
     * DEF shows a read-only field with a pencil icon; SAVE shows an editable field with a save
     * icon.
     */
    enum class EditMode {
        DEF,
        SAVE
    }

    /**
     * Wraps each pin model so the adapter holds its own list, separate from the list passed to
     * setItems.
     */
    data class WrapperPinNameAdapterModel(
            val pinModelRealm: PinModelRealm,
            var isEnable: Boolean = false)

    inner class PinsAdapter : BaseAdapter() {

        private var items: MutableList<WrapperPinNameAdapterModel> = mutableListOf()
        /**
         * The holder bound most recently by getView. Row listeners capture their own holder, so
         * this field does not decide which row a listener acts on.
         */
        var holder: PinNameViewHolder? = null

        override fun getCount() = items.size

        override fun getItem(position: Int) = items[position]

        override fun getItemId(position: Int) = position.toLong()

        /**
         * Replaces the whole list. An empty list leaves the screen with no rows.
         */
        fun setItems(listItems: List<PinModelRealm>) {
            items.clear()
            items = listItems.map { WrapperPinNameAdapterModel(it) }
                    .toMutableList()
            notifyDataSetChanged()
        }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view: View
            // A new row view is inflated and gets a holder stored in its tag. A recycled view gets
            // its holder back from that tag, along with the edit mode the holder last had.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_settings_change_pin_name, parent, false)
                holder = PinNameViewHolder().apply {
                    pinView = view.findViewById(R.id.pinValue)
                    pinNameInput = view.findViewById(R.id.changePinET)
                    editMode = EditMode.DEF
                    actionButton = view.findViewById(R.id.actionBtn)
                    view.tag = this
                }

            } else {
                view = convertView
                holder = convertView.tag as PinNameViewHolder
            }

            holder!!.apply {

                // The focus listener reads this tag to find the item for this row. It is reset on
                // every bind because recycled views move between positions.
                pinNameInput.tag = position
                pinView.text = items[position].pinModelRealm.pin
                // An empty name is shown as the pin itself
                val pinName = (if (items[position].pinModelRealm.pinName.isNullOrBlank())
                    pinView.text
                else {
                    items[position].pinModelRealm.pinName
                })

                // For example, a pin 1234 with a blank name shows 1234 in the field.
                pinNameInput.text = Editable.Factory.getInstance().newEditable(pinName)

                // Only the Done action is handled, and it is consumed by returning true. Any other
                // IME action falls through to the default handling.
                pinNameInput.setOnEditorActionListener { v, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_DONE -> {

                            if (commitPinName(this, position, v)) {
                                Toast.makeText(context, "Error length name", Toast.LENGTH_LONG).show()
                            }
                            true
                        }
                        else -> false

                    }
                }

                // Enabled state and icon follow the holder's mode, which a recycled view keeps
                // from its previous row.
                pinNameInput.isEnabled = when (editMode) {
                    EditMode.DEF -> false
                    EditMode.SAVE -> true
                }

                actionButton.setImageResource(when (editMode) {
                    EditMode.DEF -> R.drawable.change_pin_name_pencil
                    EditMode.SAVE -> R.drawable.change_pin_name_save
                })

                actionButton.setOnClickListener {

                    when (editMode) {
                        EditMode.DEF -> {
                            // The 300 ms delay lets the click finish before focus moves to the
                            // field and the keyboard opens. The focus this gains switches the mode
                            // to SAVE through the focus listener below.
                            pinNameInput.postDelayed({
                                pinNameInput.isEnabled = true
                                pinNameInput.requestFocus()
                                pinNameInput.requestFocusFromTouch()
                                with(activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
                                    showSoftInput(pinNameInput, 0)
                                }
                                // Puts the cursor after the name that was displayed at bind time.
                                pinNameInput.setSelection(pinName.length)

                            }, 300)

                        }
                        EditMode.SAVE -> {
                            if (commitPinName(this, position, it)) {
                                Toast.makeText(context, "Error length name", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }

                // Focus decides the mode. Gaining focus always means SAVE. Losing focus keeps SAVE
                // only if the text differs from the stored name.
                pinNameInput.setOnFocusChangeListener { v, hasFocus ->

                    val pinModel = items[v!!.tag as Int].pinModelRealm
                    val ed = v as EditText
                    if (!hasFocus) {

                        // Only a null stored name falls back to the pin here, unlike the display
                        // rule above. For example, with pin 1234 and stored name null, leaving the
                        // text as 1234 compares equal and returns the row to DEF.
                        val text = items[ed.tag as Int].pinModelRealm.pinName ?: pinModel.pin
                        if (!text.contentEquals(ed.text.toString())) {
                            // This writes the unsaved text into the detached copy only. It does
                            // not reach the server or Realm until commitPinName runs.
                            pinModel.pinName = ed.text.toString()
                            editMode = EditMode.SAVE
                        } else {
                            editMode = EditMode.DEF
                        }

                    } else {
                        editMode = EditMode.SAVE
                        v.post { if (ed.length() > 0) ed.setSelection(ed.text.length) }
                    }
                    // Posting defers the state changes until the current focus event has finished
                    // being handled.
                    v.post { ed.isEnabled = when (editMode) {
                        EditMode.DEF -> false
                        EditMode.SAVE -> true
                    } }
                    v.post { ed.isCursorVisible = when (editMode) {
                        EditMode.DEF -> false
                        EditMode.SAVE -> true
                    } }

                    actionButton.post {
                        actionButton.setImageResource(when (editMode) {
                            EditMode.DEF -> R.drawable.change_pin_name_pencil
                            EditMode.SAVE -> R.drawable.change_pin_name_save
                        })
                    }
                }
            }
            return view
        }

        /**
         * Reads the field, picks the name to send, starts the save, then hides the cursor and
         * keyboard. The mode is not changed here; it follows later focus changes.
         */
        private fun commitPinName(holder: PinNameViewHolder?, position: Int,view: View?): Boolean {
            holder?.apply {

                val text = holder.pinNameInput.text.trim().toString()
                val currentPin = items[position].pinModelRealm.pin
                // Text is trimmed first. For example, " Garage " becomes Garage, while blank text
                // sends the pin itself, such as 1234, as its name.
                val pinName = if (text.isBlank()) currentPin else text
                savePinName(currentPin, pinName)
                holder.pinNameInput.isCursorVisible = false
                hideKeyboard(view)
            }
            // Returns false on every path.
            return false
        }
    }

    /**
     * Caches one row's views and its edit mode. It is kept in the row view's tag, so it moves with
     * the view when the view is recycled.
     */
    inner class PinNameViewHolder {
        lateinit var pinView: TextView
        lateinit var pinNameInput: EditText
        lateinit var editMode: EditMode
        lateinit var actionButton: ImageButton
    }

}

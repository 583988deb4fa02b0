/*
 * Shows the push notification settings for one pin and saves the user's changes. On every resume
 * it asks PushNotyViewModel to load the settings, and the settingsData observer turns them into
 * adapter rows. The save button sends the adapter's items back through saveNewPushSettings, and
 * the errorEvent and successEvent observers hide the progress bar and show the outcome. The pin
 * comes from the arguments set by newInstance or from saved state. A Realm instance is opened in
 * onCreate and closed in onDestroy.
 */
package ru.priridex.cesar.home.ui.settings.notification

import android.content.DialogInterface

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm

import ru.priridex.cesar.home.MyApp
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.adapters.ItemNotifications
import ru.priridex.cesar.home.adapters.NotificationsAdapter
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesar.home.util.NotifyUtils
import ru.priridex.cesar.home.util.SharedPrefsWorker

class NotificationsFragment : Fragment() {

    private lateinit var adapter: NotificationsAdapter
    private var realm: Realm? = null
    /**
     * An empty pin means no settings are requested.
     */
    private var pin = ""

    lateinit var viewModel: PushNotyViewModel
    lateinit var notifyUtils: NotifyUtils

    private fun fetchSettings() {
        // With a blank pin nothing is loaded and the progress bar is left untouched.
        if (pin.isNotBlank()) {
            viewModel.loadPushSettings(pin)
            setProgressVisible(true)
        }
    }


    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(PushNotyViewModel::class.java)
        viewModel.settingsData.observe(viewLifecycleOwner, Observer {
            // component2() of the loaded settings supplies the EventSetting list that becomes the
            // rows. A null value skips the rebuild, but the progress bar is still hidden.
            it?.let { settings -> buildNotificationItems(settings.component2()) }
            setProgressVisible(false)
        })
        viewModel.errorEvent.observeSingle(viewLifecycleOwner, Observer {
            setProgressVisible(false)
            val message = it.message ?: ""
            // The error kind is picked by substring: "Server" shows a red toast, "Connection"
            // shows a network dialog, and anything else shows the raw message. A null message
            // is treated as empty.
            when {
                message.contains("Server") -> {
                    val t = getString(R.string.notifications_error_update)
                    // The "*c" placeholder in the save-failure text is replaced with the
                    // update-error string before it is shown.
                    notifyUtils.showRedToast(getString(R.string.notifications_save_fail).replace("*c", t))
                }
                message.contains("Connection") -> {
                    // ошибка соединения — покажем сообщение об ошибке сети
                    notifyUtils.showMessage(getString(R.string.error), getString(R.string.newtwork_error),
                            activity, DialogInterface.OnClickListener { _, _ -> })
                }
                else -> {
                    // иначе покажем ему message из исключения
                    notifyUtils.showMessage(getString(R.string.error), it.message,
                            activity, DialogInterface.OnClickListener { _, _ -> })
                }
            }

        })
        viewModel.successEvent.observeSingle(viewLifecycleOwner, Observer {
            setProgressVisible(false)
            // This uses a NotifyUtils built on the application context rather than the
            // activity-based notifyUtils field.
            NotifyUtils(MyApp.instance.applicationContext).showGreenToast(R.string.notifications_save_success)
            // Nothing here hides the alert again, so it stays visible for the rest of this view's
            // life.
            requireView().findViewById<TextView>(R.id.notification_alert).visibility = View.VISIBLE
        })

    }


    /**
     * Трекинг событий
     */
    private fun sendTrackingEvent(actionId: Int, categoryId: Int, labelId: Int) {
        val actionName = getString(actionId)
        val category = getString(categoryId)
        val label = getString(labelId)
        val model = FirebaseTrackerModel(actionName, category, label)
        val injector = Injectors.getInjector(requireContext())
        val analyticsTracker = injector.firebaseTracker
        val screenName = getString(R.string.analytics_screen_name_change_password)
        analyticsTracker.trackEvent(screenName, model)
    }

    /**
     * Сохранение настроек уведомлений
     */
    private fun saveNotificationSettings() {
        // The pin is unchanged since the load, so the adapter's current rows are saved for the
        // same account they came from.
        val notifyItems = adapter.items
        // Saved under this page's pin, the one its settings were loaded for.
        viewModel.saveNewPushSettings(notifyItems, pin)

    }

    //---------ГОТОВИМ НАБОР ДАННЫХ

    private fun buildNotificationItems(inputItems: List<PushNotyficationModel.EventSetting>){
        // Each EventSetting becomes one row titled with its eventName. sendPush picks the icon and
        // sets enabled, so an event with sendPush = false gets the minus icon and enabled = false.
        // The finished list replaces the adapter's contents in one call.
        val notyItemsList: ArrayList<ItemNotifications> = ArrayList()

        for(inputItem in inputItems){
            val notyItem = ItemNotifications ()
            val notyTitle: String = inputItem.eventName
            notyItem.title = notyTitle
            if(inputItem.sendPush) {
                notyItem.setIcon(R.drawable.notifications_plus)
            }
            else{
                notyItem.setIcon(R.drawable.notifications_minus)
            }
            notyItem.enabled = inputItem.sendPush
            notyItemsList.add(notyItem)
        }
        adapter.setItems(notyItemsList)

    }

    private fun setupToolbar() {
        // Hides the refresh and arrow icons, disables the drawer indicator, locks the drawer
        // closed and shows a back area that calls onBackPressed. The host must be a MainTabScreen,
        // or the cast throws.
        val toolbar = activity!!.findViewById(R.id.toolbar) as Toolbar
        toolbar.findViewById<ImageView>(R.id.updateIcon).visibility = View.INVISIBLE
        toolbar.findViewById<ImageView>(R.id.toolbar_arrow_icon).visibility = View.INVISIBLE
        (activity as MainTabScreen).drawerToggle.isDrawerIndicatorEnabled = false
        activity!!.findViewById<DrawerLayout>(R.id.drawer_layout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        toolbar.findViewById<LinearLayout>(R.id.backIconTouch).apply {
            visibility = View.VISIBLE
            setOnClickListener { activity?.onBackPressed() }
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        // requireView throws once the view is gone. Callers reach this only from observers tied to
        // viewLifecycleOwner or from fetchSettings during onResume, when the view exists.
        val progressView = requireView().findViewById<View>(R.id.notifications_progressBar)
        progressView.visibility = if(visible) View.VISIBLE else View.GONE

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is not retained, so a configuration change rebuilds it and reloads the
        // settings.
        retainInstance = false
        // Opened here and closed in onDestroy, so the instance lives for the fragment's whole
        // lifetime.
        realm = Realm.getDefaultInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.settings_notifications_fragment, container, false)
        initViewModel()
        setupToolbar()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument leaves pin empty. Saved state read in onViewStateRestored, which runs
        // after this, overrides it.
        pin = arguments?.getString("pin", "") ?: ""
        notifyUtils = NotifyUtils(activity)
        val rvNotifications =  requireView().findViewById<RecyclerView>(R.id.rv_notifications)
        rvNotifications.layoutManager = LinearLayoutManager(activity)
        adapter = NotificationsAdapter()
        rvNotifications.adapter = adapter
        // The adapter and the pin are set before this listener can fire, so
        // saveNotificationSettings always has both.
        requireView().findViewById<Button>(R.id.saveNotificationsButton).setOnClickListener {
            // In demo mode only the dialog is shown; tracking and saving are skipped.
            if (MyApp.isDemo()) {
                NotifyUtils(activity).createDemoDialog(activity)
                return@setOnClickListener
            }
            sendTrackingEvent(R.string.analytics_action_name_change_password_save,
                    R.string.analytics_category_name_change_password_save,
                    R.string.analytics_label_name_change_password_save)
            saveNotificationSettings()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on onCreate having opened the instance. The !! throws if realm is still null.
        realm!!.close()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // The load runs on every resume, so returning to this screen refetches the settings and
        // shows the progress bar again.
        fetchSettings()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the same "pin" key as the arguments, so both restore paths read it the same
        // way.
        outState.putString("pin", pin)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.apply {
            // A missing saved pin resets pin to empty, which later makes fetchSettings skip the
            // load.
            pin = getString("pin","") ?: ""
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(pin: String): Fragment {
            val frag = NotificationsFragment()
            val bundle = Bundle()
            bundle.putString("pin", pin)
            frag.arguments = bundle
            return frag
        }
    }
}

/*
 * Shows a dialog about the virus and logs button taps to the Firebase tracker. The read-more
 * button reveals an in-layout panel with a decoded image on newer devices, or opens a PDF in an
 * external viewer on older ones. Both closing buttons record the flag in shared preferences,
 * dismiss the dialog and refresh the hosting MainTabScreen. The fragment must therefore be hosted
 * by that activity.
 */
package ru.priridex.cesar.home.ui.virus

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.jvm.JvmStatic
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesarcar_home.utils.memory.BitmapFactoryHack
import rx.subscriptions.CompositeSubscription

class CoronaDialogFragment : androidx.fragment.app.DialogFragment() {
    /**
     * Cleared in onDestroyView so nothing held here outlives the view.
     */
    private val subscriptions = CompositeSubscription()

    companion object {
        @JvmStatic
        fun create(): CoronaDialogFragment {
            // Takes no arguments, so the fragment carries no Bundle state.
            val fragment = CoronaDialogFragment()

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Pans the window instead of resizing it when the keyboard opens; activity!! throws if the
        // fragment is detached.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return layoutInflater.inflate(R.layout.dialog_corona_virus_container_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_read_more).setOnClickListener {
            // SDK_INT > M means API 24 and up; API 23 and lower take the else branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                val container = requireView().findViewById<FrameLayout>(R.id.pdfInfloGroup)
                container.visibility = View.VISIBLE

                // Decodes the drawable through BitmapFactoryHack with target size 812 by 1024 and
                // shows it in the panel made visible above.
                var bitmap = BitmapFactoryHack.decodeSampledResource(resources,
                        R.drawable.virus_resize, 812, 1024)
                requireView().findViewById<ImageView>(R.id.corona_description_image).setImageBitmap(bitmap)
            } else {
                // Older devices open the PDF in an external viewer, if one is installed
                val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.operator.example/upload/virus_2.pdf"))
                // resolveActivity returns null when no installed app handles the intent, and then
                // startActivity is skipped, so ActivityNotFoundException cannot occur.
                if (openUrlIntent.resolveActivity(this.requireActivity().packageManager) != null) {
                    startActivity(openUrlIntent)
                }

            }
            // Logged on every tap, whichever branch ran.
            trackAnalyticsEvent(R.string.analytics_action_name_covid19, R.string.analytics_category_name_covid19,
                    R.string.analytics_label_name_covid19)
        }


        // Logs its own event before closing.
        view.findViewById<Button>(R.id.btn_not_interest).setOnClickListener {
            trackAnalyticsEvent(R.string.analytics_action_name_covid19_not_interest, R.string.analytics_category_name_covid19_not_interest,
                    R.string.analytics_label_name_covid19_not_interest)
            closeAndShowMainTab()
        }

        // Closes without logging any event.
        view.findViewById<Button>(R.id.btn_close).setOnClickListener {
            closeAndShowMainTab()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

        subscriptions.clear()
    }

    /**
     * Order is: record the flag, dismiss, then cast the host to MainTabScreen and refresh it; the
     * cast throws if another activity hosts the dialog.
     */
    private fun closeAndShowMainTab() {

        Injectors.getInjector(requireContext()).sharedPrefsWorker.coronaSetShowing()
        dismiss()

        (requireActivity() as MainTabScreen).refreshControllerData()
    }


    /**
     * Resolves the three string ids into a FirebaseTrackerModel and sends it under the covid19
     * screen-name string.
     */
    private fun trackAnalyticsEvent(actionId: Int, categoryId: Int, labelId: Int) {
        val firebaseTrackerModel = FirebaseTrackerModel(
                getString(actionId),
                getString(categoryId),
                getString(labelId)
        )
        val interactor = Injectors.getInjector(requireContext()).firebaseTracker

        interactor.trackEvent(
                getString(R.string.analytics_screen_name_covid19),
                firebaseTrackerModel
        )
    }

}

/*
 * Shows the outcome of a promised-payment request, with the page type from the arguments selecting
 * the success or error icon, texts and button action. The caller must set arguments containing
 * EXTRA_PAGE_TYPE before the view is created, and must set the hub control for the success button
 * to work.
 */
package ru.priridex.cesar.home.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.ui.management.HubControlFragment

class FragmentPromisedResult : Fragment() {

    private var hubControl: HubControlFragment? = null

    var pageType: Int = 0

    fun setHubControlFragment(hubControl: HubControlFragment?) {
        this.hubControl = hubControl
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are required; the page type is read before inflation so that onViewCreated can
        // choose the state.
        pageType = arguments!!.getInt(EXTRA_PAGE_TYPE)
        return inflater.inflate(R.layout.fragment_promised_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only PAGE_SUCCESS shows the activated state; PAGE_ERROR and any other value show the
        // error state.
        if (pageType == PAGE_SUCCESS) {
            showActivatedState()
        } else {
            showErrorState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showActivatedState() {
        requireView().findViewById<ImageView>(R.id.promised_payment_icon)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_promised_payment_activated))
        requireView().findViewById<TextView>(R.id.promised_payment_header).text =
            getString(R.string.promised_header_activated)
        requireView().findViewById<TextView>(R.id.promised_payment_hint).text =
            getString(R.string.promised_hint_activated)
        requireView().findViewById<Button>(R.id.promised_payment_btn).setOnClickListener {
            // Throws if no hub control was set before the button is pressed.
            hubControl!!.onPromisedPaymentActivated()
        }
    }

    fun showErrorState() {
        requireView().findViewById<ImageView>(R.id.promised_payment_icon)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_promised_payment_error))
        requireView().findViewById<TextView>(R.id.promised_payment_header).text =
            getString(R.string.promised_header_error)
        requireView().findViewById<TextView>(R.id.promised_payment_hint).text =
            getString(R.string.promised_header_error)
        requireView().findViewById<Button>(R.id.promised_payment_btn).setOnClickListener {
            // Pops the back stack, returning to the screen that added this page.
            requireFragmentManager().popBackStack()
        }
    }

    companion object {
        const val EXTRA_PAGE_TYPE = "pageType"
        const val PAGE_SUCCESS = 0
        const val PAGE_ERROR = 1
    }
}

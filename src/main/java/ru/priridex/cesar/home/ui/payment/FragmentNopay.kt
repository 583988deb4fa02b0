/*
 * Shows the account balance and offers two actions. Paying loads the mobile tariff and opens
 * PaymentActivity with the user's named pins. Activating a promised payment calls the REST service
 * and shows the outcome in FragmentPromisedResult. onCreate gets the REST service, a subscription
 * container, a Realm and the remote service, and onDestroy releases the container and the Realm.
 * While a request runs, both buttons are disabled and the progress overlay is shown; a failure
 * restores them, and onResume restores them whenever the screen becomes active again.
 */
package ru.priridex.cesar.home.ui.payment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import io.realm.Realm
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.model.response.NewRequestResult
import ru.priridex.cesar.home.net.IRestService
import ru.priridex.cesar.home.ui.management.HubControlFragment
import ru.priridex.cesar.home.ui.util.setSafeOnClickListener
import ru.priridex.cesar.home.util.PinUtils
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService
import ru.priridex.cesarcar_home.model.response.personalcabinet.MobileTariff
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinWithNameWrapper
import ru.priridex.cesarcar_home.utils.Utils
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class FragmentNopay : Fragment() {

    private lateinit var restService: IRestService

    /**
     * Collects the promised-payment request subscriptions so onDestroy can cancel any that are
     * still running.
     */
    private lateinit var subscriptions: CompositeSubscription
    /**
     * Opened in onCreate and closed in onDestroy; the promised-payment click reads the selected
     * pin from it.
     */
    private lateinit var realm: Realm
    private var remoteService: RemoteService? = null

    /**
     * Used only to hand on to FragmentPromisedResult, which calls it after a successful
     * activation.
     */
    private var hubControl: HubControlFragment? = null

    /**
     * Builds the pin list for the payment screen, keeping the order of the sorted pins and naming
     * each one. A pin that also appears among the named pins takes that entry's pinNameOrPin, and
     * the last match wins if several entries share the pin; any other pin is named with its own
     * pin string. For example, sorted pins A and B, with named pins holding only B as Home, give A
     * named A and B named Home. A null named-pin list leaves every pin named after itself.
     */
    fun mergePinsWithNames(
        pinsSortedFromLkResponse: ArrayList<Pin>,
        pinsFromCE: ArrayList<PinWithNameWrapper>?,
    ): ArrayList<PinForLKWrapper> {

        // LinkedHashSet keeps insertion order, so the result follows the order of
        // pinsSortedFromLkResponse.
        val resultWrapper = LinkedHashSet<PinForLKWrapper>()

        val pinsFromLkResponse: ArrayList<String> = arrayListOf()
        for (pinStringLong in pinsSortedFromLkResponse) {
            pinsFromLkResponse.add(pinStringLong.pin)
        }

        val pinsFromRealm: ArrayList<String?> = arrayListOf()
        if (pinsFromCE != null) {
            for (pin in pinsFromCE) {
                pinsFromRealm.add(pin.pin)
            }
        }

        // Index i addresses both pinsFromLkResponse and pinsSortedFromLkResponse, because the
        // first was built from the second in the same order.
        for (i in pinsFromLkResponse.indices) {
            if (pinsFromRealm.contains(pinsFromLkResponse[i])) {
                val wrapper = PinForLKWrapper()
                wrapper.pin = pinsSortedFromLkResponse[i]
                if (pinsFromCE != null) {
                    for (realmPin in pinsFromCE) {
                        if (realmPin.pin!!.contentEquals(pinsFromLkResponse[i])) {
                            wrapper.pinName = realmPin.pinNameOrPin
                        }
                    }
                }
                resultWrapper.add(wrapper)
            } else {
                val wrapper = PinForLKWrapper()
                wrapper.pin = pinsSortedFromLkResponse[i]
                wrapper.pinName = pinsSortedFromLkResponse[i].pin
                resultWrapper.add(wrapper)
            }
        }
        return ArrayList(resultWrapper)
    }

    private fun hideProgressBar() {
        requireView().findViewById<FrameLayout>(R.id.nopay_progress_bar).visibility = View.GONE
    }

    private fun initPaymentButton() {
        val button = requireView().findViewById<Button>(R.id.nopay_payment_btn)
        button.setSafeOnClickListener {
            // After a successful load, buttons stay disabled and progress stays visible until
            // onResume runs again, for example on return from PaymentActivity.
            updateButtonsEnabled(false)
            showProgressBar()
            remoteService?.loadMobileTariff(object : Callback<MobileTariff> {
                override fun onResponse(
                    call: Call<MobileTariff>,
                    response: Response<MobileTariff>
                ) {
                    // The response can arrive after the view is destroyed; returning early keeps
                    // requireView in the helpers from throwing.
                    if (view == null) return
                    if (response.isSuccessful && response.body() != null) {
                        // A separate short-lived Realm serves this callback and is closed once the
                        // pins and names have been read; the fragment's own Realm field is left
                        // untouched.
                        val realm = Realm.getDefaultInstance()
                        // A selected pin must exist; the non-null assertion throws otherwise.
                        val pin = PinUtils.getSelectedPin(realm)!!
                        val sortedPinWrapper = Utils.getSortedPins(response.body(), pin.pin)
                        val pinsForNameAssign = PinUtils.getPinWrappedNames(realm)
                        val dialogPinList = mergePinsWithNames(sortedPinWrapper, pinsForNameAssign)
                        realm.close()
                        val intent = PaymentActivity.createIntent(context, dialogPinList)
                        startActivityForResult(intent, 5599)
                    } else {
                        updateButtonsEnabled(true)
                        hideProgressBar()
                        Toast.makeText(context, R.string.error_load_data_simple, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onFailure(call: Call<MobileTariff>, t: Throwable) {
                    if (view == null) return
                    updateButtonsEnabled(true)
                    hideProgressBar()
                    // Retrofit reports network-level failures as IOException, so these get the
                    // network message; any other throwable gets the generic load error.
                    if (t is IOException) {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, R.string.error_load_data_simple, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
        }
    }

    private fun initPromisedPaymentButton() {
        val button = requireView().findViewById<Button>(R.id.nopay_promised_payment_btn)
        button.setSafeOnClickListener {
            updateButtonsEnabled(false)
            showProgressBar()
            // Added to the container so onDestroy can cancel it; the request runs on the io
            // scheduler and delivers its callbacks on the main thread.
            subscriptions.add(
                restService.setPromisedState(
                    PinUtils.getSelectedPin(realm)!!.pinNameWrapper.pin
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<NewRequestResult<String>>() {
                        override fun onCompleted() {}

                        // Any emitted result counts as success; its content is not inspected.
                        override fun onNext(result: NewRequestResult<String>?) {
                            openPromisedResultScreen(FragmentPromisedResult.PAGE_SUCCESS)
                        }

                        // The error page replaces this screen instead of re-enabling the buttons.
                        // Coming back through the back stack resumes this fragment, and onResume
                        // then re-enables them.
                        override fun onError(e: Throwable?) {
                            openPromisedResultScreen(FragmentPromisedResult.PAGE_ERROR)
                        }
                    })
            )
        }
    }

    /**
     * Both buttons change together, so neither action can start while a request from the other is
     * running.
     */
    private fun updateButtonsEnabled(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.nopay_payment_btn).isEnabled = isEnabled
        requireView().findViewById<Button>(R.id.nopay_promised_payment_btn).isEnabled = isEnabled
    }

    fun setHubControlFragment(fragment: HubControlFragment) {
        hubControl = fragment
    }

    private fun showProgressBar() {
        requireView().findViewById<FrameLayout>(R.id.nopay_progress_bar).visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        restService = Injectors.getInjector(requireActivity()).restService

        subscriptions = CompositeSubscription()
        realm = Realm.getDefaultInstance()
        val dataProvider = DataProvider.getInstance(context)
        remoteService = dataProvider.remoteService
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nopay, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Clears the loading state left by the payment flow, which keeps the buttons disabled
        // until the screen resumes.
        updateButtonsEnabled(true)
        hideProgressBar()

        // Closes any soft keyboard left open over this window.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPaymentButton()
        initPromisedPaymentButton()

        // Bundle.getDouble returns 0.0 when the key is absent; balance is null only when the
        // fragment has no arguments.
        val balance = arguments?.getDouble("balance")
        val balanceView = requireView().findViewById<TextView>(R.id.nopay_balance_value)
        balanceView.text = String.format(getString(R.string.nopay_balance_value), balance.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cancelling the subscriptions first stops pending promised-payment callbacks from opening
        // the result screen after the fragment is gone; then the Realm from onCreate is closed.
        subscriptions.unsubscribe()
        realm.close()
        super.onDestroy()
    }

    /**
     * Replaces the content of nopay_frame with a result page of the given type and adds the
     * transaction to the back stack under this class's name. Pressing back, or the error page's
     * button, therefore returns to this screen.
     */
    private fun openPromisedResultScreen(pageType: Int) {
        val fragmentManager = requireFragmentManager()
        val tag = javaClass.name
        val fragment = FragmentPromisedResult()
        // The hub control is passed by reference rather than through the arguments bundle.
        fragment.setHubControlFragment(this.hubControl)

        val bundle = Bundle()
        bundle.putInt(FragmentPromisedResult.EXTRA_PAGE_TYPE, pageType)
        fragment.arguments = bundle

        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.nopay_frame, fragment, tag)
        transaction.addToBackStack(tag)
        transaction.commit()
    }

}

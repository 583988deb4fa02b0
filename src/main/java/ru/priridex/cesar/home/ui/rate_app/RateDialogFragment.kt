/*
 * Shows a five-star rating dialog. High scores send the user to the store listing, and low ones
 * switch the dialog to a free-text feedback form. Star taps update a zero-based rating index and
 * play staggered pulse animations that swap star icons partway through each pulse. The send button
 * acts as a small state machine keyed on which view group is visible: the first press chooses
 * store or feedback, and the next press posts the feedback through the remote service. The "later"
 * and "never" buttons write a snooze time or a permanent opt-out into shared preferences, then
 * dismiss.
 */
package ru.priridex.cesar.home.ui.rate_app

import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesar.home.util.AnimationUtils
import ru.priridex.cesar.home.util.KeyboardStateObserver
import ru.priridex.cesar.home.util.KeyboardUtils
import ru.priridex.cesar.home.util.SharedPrefsWorker
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesServiceImpl
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteServiceSecondImpl
import ru.priridex.cesarcar_home.utils.ToastUtil
import rx.subscriptions.CompositeSubscription

class RateDialogFragment : DialogFragment() {

    private val subscriptions = CompositeSubscription()
    private lateinit var keyboardStateObserver: KeyboardStateObserver
    private lateinit var stars: List<ImageView>
    private val noRating = -1
    /**
     * -1 means no star has been picked yet; otherwise it is the index (0 to 4) of the highest
     * filled star, one less than the star count sent with feedback.
     */
    private var rating: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Resize mode lets the keyboard shrink the dialog window instead of covering the feedback
        // field.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        return layoutInflater.inflate(R.layout.dialog_rate_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // List order must match each star's tag, because setRating uses the parsed tag both as the
        // new rating and as an index into this list.
        stars = listOf(
            requireView().findViewById(R.id.rate_star_1),
            requireView().findViewById(R.id.rate_star_2),
            requireView().findViewById(R.id.rate_star_3),
            requireView().findViewById(R.id.rate_star_4),
            requireView().findViewById(R.id.rate_star_5)
        )

        stars.forEach {
            it.setOnClickListener { star ->
                setRating(star)
            }
        }

        // Which of these two groups is visible is the state that advanceRateFlow reads to decide
        // what the send button does.
        requireView().findViewById<Group>(R.id.rateGroup).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.feedbackGroup).visibility = View.GONE

        requireView().findViewById<EditText>(R.id.feedbackUserMessage)
            .addTextChangedListener(textWatcher)

        requireView().findViewById<Button>(R.id.btn_feedback_never_show).setOnClickListener {
            disableRateDialog()
        }

        requireView().findViewById<Button>(R.id.btn_feedback_later).setOnClickListener {
            snoozeRateDialog()
        }

        requireView().findViewById<Button>(R.id.btn_send_action).setOnClickListener {
            advanceRateFlow()
        }

        // Created here but only listened to between onStart and onStop.
        keyboardStateObserver = KeyboardStateObserver(requireActivity())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears only this fragment's set. The feedback request is held in the activity's set, so
        // its callbacks can still arrive later, which is why they check isAdded.
        subscriptions.clear()
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on each resume so the window spans the full screen width and wraps its
        // content height.
        resizeDialogWindow()
    }

    override fun onStart() {
        super.onStart()

        keyboardStateObserver.addKeyboardStateListener(object :
            KeyboardStateObserver.KeyboardStateListener {
            override fun onKeyboardShown(keyboardHeight: Int) {}

            override fun onKeyboardHidden(keyboardHeight: Int) {}

            override fun onChangeKeyboardType(keyboardType: Int) {}
        })
    }

    override fun onStop() {
        super.onStop()

        val activity = requireActivity()
        // Hides the keyboard for whichever view holds focus before the dialog stops.
        KeyboardUtils.hideSoftInputForSingleView(activity.currentFocus)
        keyboardStateObserver.removeKeyboardStateListener()
    }

    // region Rate dialog
    private fun snoozeRateDialog() {

        // Records the current time in milliseconds as the moment the dialog was put off.
        Injectors.getInjector(requireContext()).sharedPrefsWorker
            .setRateDialogLastDisarmTime(Calendar.getInstance().timeInMillis)
        dismiss()
    }

    private fun disableRateDialog() {
        Injectors.getInjector(requireContext()).sharedPrefsWorker
            .setNotShowingAgainRateDialog()
        dismiss()
    }

    private fun setRating(starView: View) {

        // A tag that is not a number throws here.
        val newRating: Int = starView.tag.toString().toInt()

        when {
            // Filling upward: from rating -1, tapping tag 2 makes ++rating 0 and loops 0..2, so
            // three stars fill with start delays of 0, 40 and 80 ms. The increment is overwritten
            // at the end anyway.
            rating < newRating -> {
                var delayIndex = 0
                for (i in ++rating..newRating) {
                    delayIndex = animateStar(stars[i], i, newRating, delayIndex)
                }
            }

            // Clearing downward: from 3 to 1, stars 3 and 2 get outlines and star 1 pulses filled
            // again. Tapping the current star pulses only that star.
            rating >= newRating -> {
                var delayIndex = 0
                for (i in rating downTo newRating) {
                    delayIndex = animateStar(stars[i], i, newRating, delayIndex)
                }
            }
        }

        rating = newRating
    }

    private fun animateStar(star: ImageView, i: Int, newRating: Int, delayIndex: Int): Int {
        var delayIndex1 = delayIndex
        // Stars above the new rating show an outline; the chosen star and those below it show
        // filled.
        val res = if (i > newRating) R.drawable.ic_star_border_black_48dp else R.drawable.ic_star_black_48dp
        val pulseAnimator = AnimationUtils.getPulseAnimator(star, 0.9f, 1.5f, AnimationUtils.PULSE_ANIMATOR_DURATION)
        // Each later star starts 40 ms after the previous one, so the pulse ripples across the
        // row.
        pulseAnimator.startDelay = delayIndex1 * 40L
        pulseAnimator.addUpdateListener(UpdateListener(star, res))
        pulseAnimator.start()
        delayIndex1++
        return delayIndex1
    }

    private fun advanceRateFlow() {

        when {
            (rating == 4 || rating == 3) && requireView().findViewById<Group>(R.id.rateGroup).visibility == View.VISIBLE -> {
                openStorePage()
                disableRateDialog()
                dismiss()
            }

            // Any other rating, including -1 when no star was tapped, moves on to the feedback
            // step.
            requireView().findViewById<Group>(R.id.rateGroup).visibility == View.VISIBLE && rating < 4 -> {
                requireView().findViewById<Group>(R.id.rateGroup).visibility = View.GONE
                requireView().findViewById<Group>(R.id.feedbackGroup).visibility = View.VISIBLE
                fitDialogToContent()
                requireView().findViewById<Button>(R.id.btn_send_action).text = getString(R.string.send)
            }

            // The next press on the feedback step submits the message.
            requireView().findViewById<Group>(R.id.feedbackGroup).visibility == View.VISIBLE -> sendFeedback()
        }
    }

    private fun openStorePage() {

        // Tries the store app's market scheme first and falls back to the web listing when no
        // activity handles it.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.priridex.cesar.home")
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.priridex.cesar.home")
                )
            )
        }
    }

    private fun sendFeedback() {

        val userMessage = requireView().findViewById<EditText>(R.id.feedbackUserMessage)
            .text.toString()

        // A blank message is ignored and the dialog stays open.
        if (userMessage.isBlank())
            return

        val credential = PreferencesServiceImpl(context).credential
        val locale = context!!.resources.configuration.locale
        // The comment carries rating + 1, so index 1 is sent as "2", and the device locale is
        // appended in parentheses.
        val jsonBodyString = hashMapOf(
            "comment" to "${rating + 1} - Оценка, Коммент: $userMessage ($locale) ",
            "login" to credential.login,
            "tem" to "IT",
            "pin" to SharedPrefsWorker(requireContext()).selectedPin,
            "deviceModel" to getDeviceName(),
            "systemName" to "Android OS",
            "systemVersion" to "Android SDK: ${Build.VERSION.SDK_INT} (${Build.VERSION.RELEASE})",
            "appVersion" to 454.toString(),
            "appBuild" to "2.7.0"
        )

        val remoteService = DataProvider.getInstance(requireContext()).remoteService

        // Nothing is sent when the remote service is another implementation. The cast requires the
        // host activity to be MainTabScreen, whose subscription set then owns the request.
        if (remoteService is RemoteServiceSecondImpl)
            (requireActivity() as MainTabScreen).subscriptions.add(
                remoteService.sendFeedBackSingle(jsonBodyString).subscribe({
                    // Results are posted to the UI thread and skipped if the fragment is no longer
                    // attached, since requireActivity and getString would throw then.
                    activity?.runOnUiThread {
                        if (!isAdded) return@runOnUiThread
                        // A result of 1 counts as success, which snoozes the dialog rather than
                        // disabling it; both outcomes dismiss.
                        if (it.result != 1) {
                            ToastUtil.showError(getString(R.string.rate_app_user_feedback_sended_error), requireActivity())
                        } else {
                            snoozeRateDialog()
                            ToastUtil.showSuccess(getString(R.string.rate_app_user_feedback_sended), requireActivity())
                        }
                        dismiss()
                    }
                }) {
                    // On a request error the dialog closes without recording a snooze.
                    activity?.runOnUiThread {
                        if (!isAdded) return@runOnUiThread
                        ToastUtil.showError(getString(R.string.rate_app_user_feedback_sended_error), requireActivity())
                        dismiss()
                    }
                }
            )
    }


    private val textWatcher = object : TextWatcher {

        override fun afterTextChanged(string: Editable?) {

            val srcText = requireView().findViewById<EditText>(R.id.feedbackUserMessage)
                .text.toString()

            // Strips one leading space or newline per change. setText fires this watcher again, so
            // "  hi" becomes " hi" and then "hi".
            if (srcText.isNotEmpty() && (srcText[0] == ' ' || srcText[0] == '\n')) {
                val subSrcText = if (srcText.length > 1) srcText.substring(1) else ""
                requireView().findViewById<EditText>(R.id.feedbackUserMessage)
                    .setText(subSrcText)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private fun getDeviceName(): String {

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // For manufacturer "abc", model "abc 5" yields "Abc 5", while model "Z1" yields "Abc Z1".
        return if (model.startsWith(manufacturer))
            capitalize(model)
        else
            capitalize(manufacturer) + " " + model
    }

    private fun capitalize(s: String?): String {

        // Null or empty input returns an empty string.
        if (s.isNullOrEmpty())
            return ""

        var result = s
        val first = s[0]

        if (!Character.isUpperCase(first))
            result = first.uppercaseChar().toString() + s.substring(1)

        return result
    }

    private fun fitDialogToContent() {

        val dialog = dialog

        if (dialog != null) {
            val dialogWindow: Window? = dialog.window
            if (dialogWindow != null) {
                val params: WindowManager.LayoutParams = dialogWindow.attributes
                // Full width with content-wrapping height, reapplied after the feedback group
                // replaces the rating group.
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialogWindow.attributes = params
            }
        }
    }

    private fun resizeDialogWindow() {

        val dialog = dialog

        if (dialog != null) {
            val dialogWindow: Window? = dialog.window
            if (dialogWindow != null) {
                val params: WindowManager.LayoutParams = dialogWindow.attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialogWindow.attributes = params
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): RateDialogFragment {
            return RateDialogFragment()
        }
    }

    private class UpdateListener(private val imageView: ImageView, @DrawableRes private val drawableRes: Int) : ValueAnimator.AnimatorUpdateListener {

        private var pendingUpdate: Boolean
        private var frameCount: Int

        init {
            frameCount = 0
            pendingUpdate = true
        }

        override fun onAnimationUpdate(animator: ValueAnimator) {

            // The drawable is swapped once, on the sixteenth update callback. Earlier callbacks
            // only count up, so the icon changes mid-pulse rather than at its start.
            if (pendingUpdate && frameCount == 15) {
                imageView.setImageResource(drawableRes)
                pendingUpdate = false
            }
            else {
                frameCount++
            }
        }
    }
    //endregion
}

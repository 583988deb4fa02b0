package ru.priridex.cesar.home.ui.util

import android.os.SystemClock
import android.view.View

class SafeClickListener(

    var delayMillis: Int = 3000, private val onSafeCLick: (v: View) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Ignore clicks that come sooner than delayMillis after the last accepted one
        if ((SystemClock.elapsedRealtime() - lastClickTime) < delayMillis) {
            return
        }
        // Only accepted clicks reset the timer, so a burst of rapid taps does not stretch the
        // lockout.
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }

    private var lastClickTime: Long = 0
}

/*
 * Adds a View extension that wraps a click handler in SafeClickListener with its default delay,
 * dropping repeated taps.
 */
@file:JvmName("SafeClickListenerKt")

package ru.priridex.cesar.home.ui.util

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener { v ->
        onSafeClick(v)
    }
    setOnClickListener(safeClickListener)
}

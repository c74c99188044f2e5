/*
 * Small shared helpers for throttled clicks and alert lookups by event id.
 */
package com.zalsator.bslibrarys.alert

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

object ViewClickHelper {

    // Ignores further clicks within the given number of seconds
    fun setThrottleClickListener(view: View, delaySeconds: Long = 1L, listener: View.OnClickListener) {
        // throttleFirst forwards the first click and drops the rest in the window. With the
        // default of 1, taps at 0 s and 0.5 s fire once.
        RxView.clicks(view).throttleFirst(delaySeconds, TimeUnit.SECONDS).subscribe { listener.onClick(view) }
    }

    fun getEventHolder(eventId: Int): AlertContent? {
        return AlertTypes.getAlertContents()[eventId]
    }
}

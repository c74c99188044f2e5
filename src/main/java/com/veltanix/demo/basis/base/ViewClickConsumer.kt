/*
 * Consumer for throttled click streams that hands each click of one view to the activity's
 * baseResultOnClick, as setOnClickListeners uses it. The emitted item itself is ignored.
 */
package com.veltanix.demo.basis.base

import android.view.View
import io.reactivex.functions.Consumer
import org.json.JSONException

internal class ViewClickConsumer<T>(private val view: View, private val activity: TrustMVPActivtiy<*,*>) : Consumer<Any> {
    @Throws(NoSuchMethodException::class, JSONException::class)
    override fun accept(o: Any) {
        activity.baseResultOnClick(view)
    }
}

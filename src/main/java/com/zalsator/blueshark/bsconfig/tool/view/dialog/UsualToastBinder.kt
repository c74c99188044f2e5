/*
 * Shows a toast-style popup message: a non-blank message is made visible and set, while a null or
 * blank one leaves the text view as the layout defines it.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R

class UsualToastBinder internal constructor(
    private val message: String?
) : TrustBasePopuwindow.ContentViewBinder {

    override fun decorate(view: View?): View {
        view?.findViewById<TextView>(R.id.tvUsualToast)
            ?.apply {
                if (!message.isNullOrBlank()) {
                    visibility = View.VISIBLE
                    text = message
                }
            }
        return view!!
    }
}

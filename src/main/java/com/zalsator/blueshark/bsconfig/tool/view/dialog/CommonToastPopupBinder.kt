/*
 * Puts a message into the tvCommonToast view and makes that view visible only when the message is
 * non-blank; no click handling is wired.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R

/**
 * 提示样式。
 */
class CommonToastPopupBinder(
    private val message: String?
) : TrustBasePopuwindow.ContentViewBinder {
    override fun decorate(view: View?): View {
        val messageTx = view?.findViewById<TextView>(R.id.tvCommonToast)
        if (message?.isNotBlank() == true) {
            messageTx?.run {
                visibility = View.VISIBLE
                text = message
            }
        }
        return view!!
    }
}

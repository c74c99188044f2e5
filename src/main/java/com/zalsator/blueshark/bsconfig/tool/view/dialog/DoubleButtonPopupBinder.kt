/*
 * Fills a two-button popup with a title, a message and button labels. Both buttons dismiss the
 * popup in popupRef and report to the listener which one was tapped.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.DialogClickListener
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 *    双按钮弹窗
 */
class DoubleButtonPopupBinder(
    private val title: String?,
    private val message: String?,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: DialogClickListener,
    private val button1Text: String?,
    private val button2Text: String?
) : TrustBasePopuwindow.ContentViewBinder {
    override fun decorate(view: View?): View {
        // Title and message are shown whenever they are non-null, so an empty string still makes
        // its view visible.
        title?.run {
            view?.findViewById<TextView>(R.id.double_title_tx)?.run {
                visibility = View.VISIBLE
                text = title
            }
        }
        message?.run {
            view?.findViewById<TextView>(R.id.double_msg_tx)?.run {
                visibility = View.VISIBLE
                text = message
            }
        }
        val confirmTx = view?.findViewById<TextView>(R.id.double_btn1_btn)
        val cancelTx = view?.findViewById<TextView>(R.id.double_btn2_btn)
        // The first button (confirmTx) reports true and the second (cancelTx) reports false,
        // matching button1Text and button2Text below.
        confirmTx?.setOnClickListener {
            popupRef.element?.dismiss()
            listener.onClickListener(true)
        }
        cancelTx?.setOnClickListener {
            popupRef.element?.dismiss()
            listener.onClickListener(false)
        }
        // Labels are assigned even when null, which clears that button's text.
        confirmTx?.text = button1Text
        cancelTx?.text = button2Text
        return view!!
    }
}

/*
 * Binds a two-button popup without a title: the message shows only when it is non-blank, and each
 * button dismisses the popup before reporting which one was pressed.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class DoubleNoTitleDialogBinder internal constructor(
    private val message: String?,
    private val popup: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: DialogHelper.DialogCallbacks.ConfirmClickListener,
    private val cancelText: String?,
    private val confirmText: String?
) : TrustBasePopuwindow.ContentViewBinder {

    override fun decorate(view: View?): View {
        // A null or blank message leaves the message view with whatever visibility the layout
        // gives it.
        if (!message.isNullOrBlank()) {
            view?.findViewById<TextView>(R.id.tvCommonDoubleNoTitleMessage)?.apply {
                visibility = View.VISIBLE
                text = message
            }
        }
        view?.findViewById<TextView>(R.id.tvCommonDoubleNoTitleCancel)?.apply {
            setOnClickListener {
                popup.element?.dismiss()
                // Cancel reports true and confirm reports false, both after the dismiss call.
                listener.onClickListener(true)
            }
        }
        view?.findViewById<TextView>(R.id.tvCommonDoubleNoTitleConfirm)?.apply {
            setOnClickListener {
                popup.element?.dismiss()
                listener.onClickListener(false)
            }
        }
        // Labels are set after the listeners are attached; a null text leaves the button showing
        // no label.
        view?.findViewById<TextView>(R.id.tvCommonDoubleNoTitleCancel)?.text = cancelText
        view?.findViewById<TextView>(R.id.tvCommonDoubleNoTitleConfirm)?.text = confirmText
        return view!!
    }
}

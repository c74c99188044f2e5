/*
 * Fills a two-button prompt with an optional title and caller-supplied button labels. Both buttons
 * dismiss the popup in popupRef and then report the choice to the listener as a Boolean.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.DialogClickListener
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 * 双按钮提示弹窗样式。
 */
class CommonDoublePopupBinder(
    private val title: String?,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: DialogClickListener,
    private val cancelText: String?,
    private val confirmText: String?
) : TrustBasePopuwindow.ContentViewBinder {
    override fun decorate(view: View?): View {
        // A null or blank title leaves the title view as the layout defines it; only a non-blank
        // title is made visible and set.
        if (title?.isNotBlank() == true) {
            view?.findViewById<TextView>(R.id.tvCommonDoubleTitle)?.run {
                visibility = View.VISIBLE
                text = title
            }
        }
        var cancelTx = view?.findViewById<TextView>(R.id.tvCommonDoubleCancel)
        var confirmTx = view?.findViewById<TextView>(R.id.tvCommonDoubleConfirm)
        // Cancel reports true and confirm reports false; each dismisses first, and the dismiss is
        // skipped if popupRef is still null.
        cancelTx?.setOnClickListener {
            popupRef.element?.dismiss()
            listener.onClickListener(true)
        }
        confirmTx?.setOnClickListener {
            popupRef.element?.dismiss()
            listener.onClickListener(false)
        }
        // Labels are assigned even when null, which leaves that button without text.
        cancelTx?.text = cancelText
        confirmTx?.text = confirmText
        return view!!
    }
}

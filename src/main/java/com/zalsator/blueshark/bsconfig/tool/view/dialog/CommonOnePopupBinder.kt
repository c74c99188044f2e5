/*
 * Fills a single-button popup with an optional title and message and labels the button. On tap it
 * dismisses the popup from popupRef and passes that popup to the optional listener.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.PopupClickListener
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 * 单按钮弹窗样式。
 */
class CommonOnePopupBinder(
    private val title: String?,
    private val message: String?,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: PopupClickListener?,
    private val buttonText: String?
) : TrustBasePopuwindow.ContentViewBinder {
    override fun decorate(view: View?): View {
        // Title and message are each shown only when non-blank; otherwise the layout's own
        // visibility stands.
        if (title?.isNotBlank() == true) {
            view?.findViewById<TextView>(R.id.tvCommonOneTitle)?.run {
                visibility = View.VISIBLE
                text = title
            }
        }
        if (message?.isNotBlank() == true) {
            view?.findViewById<TextView>(R.id.tvCommonOneMessage)?.run {
                visibility = View.VISIBLE
                text = message
            }
        }
        val clickTx = view?.findViewById<TextView>(R.id.tvCommonOneClick)
        clickTx?.setOnClickListener {
            // If popupRef is still null at tap time, nothing happens, not even the listener call;
            // otherwise the popup is dismissed and then passed to the listener.
            popupRef.element?.let {
                it.dismiss()
                listener?.onClickListener(it)
            }
        }
        clickTx?.text = buttonText
        return view!!
    }
}

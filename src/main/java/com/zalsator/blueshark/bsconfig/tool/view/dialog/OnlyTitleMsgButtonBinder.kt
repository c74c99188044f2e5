/*
 * Fills a popup's title, message and button label, and forwards the button click to a
 * PopupClickListener together with the popup itself.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class OnlyTitleMsgButtonBinder internal constructor(
    private val title: String?,
    private val msg: String?,
    private val buttonText: String?,
    private val listener: DialogHelper.DialogCallbacks.PopupClickListener,
    private val popup: Ref.ObjectRef<BasePopupWindow?>
) : TrustBasePopuwindow.ContentViewBinder {

    override fun decorate(view: View?): View {
        view?.findViewById<TextView>(R.id.only_title_tx)?.apply {
            text = title
        }
        view?.findViewById<TextView>(R.id.only_msg_tx)?.apply {
            text = msg
        }
        // Nothing here dismisses the popup, so the listener gets the window to act on.
        view?.findViewById<TextView>(R.id.only_btn)?.apply {
            text = buttonText
            setOnClickListener {
                // popup.element is read at click time, so it must be set by then.
                listener.onClickListener(popup.element!!)
            }
        }
        return view!!
    }
}

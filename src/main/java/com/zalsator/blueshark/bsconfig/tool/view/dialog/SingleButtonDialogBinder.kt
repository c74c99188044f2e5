/*
 * Fills a one-button popup whose title and message rows appear only for non-null text, and whose
 * button passes the popup to a PopupClickListener without dismissing it.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class SingleButtonDialogBinder internal constructor(
    private val title: String?,
    private val msg: String?,
    private val buttonText: String?,
    private val listener: DialogHelper.DialogCallbacks.PopupClickListener,
    private val popup: Ref.ObjectRef<BasePopupWindow?>
) : TrustBasePopuwindow.ContentViewBinder {

    @SuppressLint("ResourceAsColor")
    override fun decorate(view: View?): View {
        view?.findViewById<TextView>(R.id.title_tv)?.apply {
            // The row is hidden first, so a null title keeps it hidden; an empty but non-null
            // title still shows the row with no text.
            visibility = View.GONE
            title?.let {
                text = title
                visibility = View.VISIBLE
            }
        }
        view?.findViewById<TextView>(R.id.msg_tv)?.apply {
            visibility = View.GONE
            msg?.let {
                text = msg
                visibility = View.VISIBLE
            }
        }
        view?.findViewById<TextView>(R.id.btn1_btn)?.apply {
            text = buttonText
            setOnClickListener {
                // popup.element is read when the button is clicked and must be set by then.
                listener.onClickListener(popup.element!!)
            }
        }
        return view!!
    }
}

/*
 * Binds an update prompt with a title, a message and two buttons; both buttons dismiss the popup
 * and then tell a ConfirmClickListener which one was pressed, false for update and true for
 * cancel.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class UpdateDialogBinder internal constructor(
    private val title: String?,
    private val msg: String?,
    private val updateText: String?,
    private val popup: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: DialogHelper.DialogCallbacks.ConfirmClickListener,
    private val cancelText: String?
) : TrustBasePopuwindow.ContentViewBinder {

    @SuppressLint("ResourceAsColor")
    override fun decorate(view: View?): View {
        // Asserting the view non-null here lets the remaining lookups use it without safe calls.
        view!!
        // A null title or msg leaves the text view empty, and visibility is not changed here.
        view.findViewById<TextView>(R.id.pduvl_title_tv).text = title
        view.findViewById<TextView>(R.id.pduvl_msg_tv).text = msg
        view.findViewById<TextView>(R.id.pduvl_update_btn).apply {
            text = updateText
            setOnClickListener {
                popup.element?.dismiss()
                listener.onClickListener(false)
            }
        }
        view.findViewById<TextView>(R.id.pduvl_cancel_btn).apply {
            text = cancelText
            setOnClickListener {
                popup.element?.dismiss()
                listener.onClickListener(true)
            }
        }
        return view
    }
}

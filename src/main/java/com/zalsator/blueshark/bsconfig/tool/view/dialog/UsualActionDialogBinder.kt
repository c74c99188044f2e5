/*
 * Binds an add-or-modify action popup: isAdd chooses the label of the first button and whether the
 * delete button shows, and each action reports to an optional ConfirmClickListener before
 * dismissing.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class UsualActionDialogBinder internal constructor(
    private val listener: DialogHelper.DialogCallbacks.ConfirmClickListener?,
    private val popup: Ref.ObjectRef<BasePopupWindow?>,
    private val isAdd: Boolean
) : TrustBasePopuwindow.ContentViewBinder {

    override fun decorate(view: View?): View {
        view?.findViewById<TextView?>(R.id.tvDialogUsualAdd)
            ?.apply {
                setOnClickListener {
                    // Add or modify reports true and delete reports false, with the listener
                    // running before the popup is dismissed.
                    listener?.onClickListener(true)
                    popup.element?.dismiss()
                }
            }
        view?.findViewById<TextView?>(R.id.tvDialogUsualDelete)
            ?.apply {
                setOnClickListener {
                    listener?.onClickListener(false)
                    popup.element?.dismiss()
                }
            }
        // For example, isAdd = true gives usual_action_add and hides delete, while false gives
        // usual_action_modify with delete visible.
        view?.findViewById<TextView?>(R.id.tvDialogUsualAdd)
            ?.text = getBsString(if (isAdd) R.string.usual_action_add else R.string.usual_action_modify)
        view?.findViewById<TextView?>(R.id.tvDialogUsualDelete)
            ?.visibility = if (isAdd) View.GONE else View.VISIBLE
        view?.findViewById<TextView?>(R.id.tvDialogUsualCancel)
            ?.apply {
                setOnClickListener {
                    // Cancel only dismisses and never calls the listener.
                    popup.element?.dismiss()
                }
            }
        return view!!
    }
}

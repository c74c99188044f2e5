/*
 * Fills an account-number popup with a title, a change row, an optional unbind row and a cancel
 * button, and wires their clicks to a ConfirmClickListener. The popup is passed as a Ref.ObjectRef
 * and read only inside the click handlers, so it may still be null while decorate runs; a click
 * then skips the dismiss but still reaches the listener.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.veltanix.demo.basis.base.setDebouncedClick
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class AccountNumberDialogBinder internal constructor(
    private val titleRes: Int,
    private val changeRes: Int,
    private val unbindRes: Int?,
    private val dismissOnClick: Boolean,
    private val popup: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: DialogHelper.DialogCallbacks.ConfirmClickListener
) : TrustBasePopuwindow.ContentViewBinder {

    @SuppressLint("ResourceAsColor")
    override fun decorate(view: View?): View {
        view!!
        // Each row is a container holding its own item_textview_tv, so the outer id picks the row
        // and the inner lookup picks its label.
        view.findViewById<View>(R.id.popu_account_number_title_tv)
            .findViewById<TextView>(R.id.item_textview_tv)
            .apply {
                setTextColor(getBsColor(R.color.gray092))
                text = getBsString(titleRes)
            }
        val changeTv = view.findViewById<View>(R.id.popu_account_number_change_tv)
            .findViewById<TextView>(R.id.item_textview_tv).apply {
                text = getBsString(changeRes)
            }
        val unbindView = view.findViewById<View>(R.id.popu_account_number_unbind_tv)
        val unbindTv = unbindView.findViewById<TextView>(R.id.item_textview_tv)
        // The row is hidden first, so a null unbindRes leaves it gone; only a non-null resource id
        // makes it visible.
        unbindView.visibility = View.GONE
        unbindRes?.let {
            unbindTv.text = getBsString(it)
            unbindView.visibility = View.VISIBLE
        }
        val cancelBtn = view.findViewById<View>(R.id.popu_account_number_cancel_btn)
        // Change reports true and unbind reports false, each after the optional dismiss.
        setDebouncedClick(changeTv) {
            if (dismissOnClick) {
                popup.element?.dismiss()
            }
            listener.onClickListener(true)
        }
        setDebouncedClick(unbindTv) {
            if (dismissOnClick) {
                popup.element?.dismiss()
            }
            listener.onClickListener(false)
        }
        // Cancel dismisses whatever dismissOnClick says and never calls the listener.
        setDebouncedClick(cancelBtn) {
            popup.element?.dismiss()
        }
        return view
    }
}

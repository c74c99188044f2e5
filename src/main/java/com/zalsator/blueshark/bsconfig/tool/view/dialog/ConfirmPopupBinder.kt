/*
 * Fills a confirm popup's content view from constructor options and wires up its two buttons.
 * decorate finds the title, message, continue and cancel views and a divider. It shows or hides
 * the title and message depending on whether they are null, then applies the optional backgrounds
 * and text colors. It sets click handlers that report true for continue and false for cancel to
 * both listeners. The popup is read from popupRef only inside the handlers, so it may be assigned
 * after decorate returns. buttonsCallback runs last, after every setting, so it sees the final
 * buttons and can override them.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.ButtonViewsCallback
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.PopupResultListener
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.ConfirmClickListener
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class ConfirmPopupBinder(
    private val title: String?,
    private val message: String?,
    private val continueBgRes: Int?,
    private val cancelBgRes: Int?,
    private val continueTextColor: Int?,
    private val cancelTextColor: Int?,
    private val showCancel: Boolean,
    private val cancelText: String?,
    private val dismissOnClick: Boolean,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val confirmListener: ConfirmClickListener?,
    private val resultListener: PopupResultListener?,
    private val continueText: String?,
    private val buttonsCallback: ButtonViewsCallback?
) : TrustBasePopuwindow.ContentViewBinder {
    /**
     * Child lookups are null-safe and a missing view is skipped, but the final return throws if
     * view itself is null.
     */
    override fun decorate(view: View?): View {
        val trueBtnTv = view?.findViewById<TextView>(R.id.pdwbbl_continue_btn)
        val falseBtnTv = view?.findViewById<TextView>(R.id.pdwbbl_cancelbtn)
        val lineView = view?.findViewById<View>(R.id.pdwbbl_line)
        view?.findViewById<TextView>(R.id.pdwbbl_title_tv)?.apply {
            if (title != null) {
                visibility = View.VISIBLE
                text = title
            } else {
                visibility = View.GONE
            }
        }
        view?.findViewById<TextView>(R.id.pdwbbl_msg_tv)?.apply {
            if (message != null) {
                visibility = View.VISIBLE
                text = message
            } else {
                visibility = View.GONE
            }
        }
        // Each style option applies only when non-null, otherwise the inflated value stays; colors
        // go through getBsColor before use.
        continueBgRes?.let { trueBtnTv?.setBackgroundResource(it) }

        cancelBgRes?.let { falseBtnTv?.setBackgroundResource(it) }

        continueTextColor?.let { trueBtnTv?.setTextColor(getBsColor(it)) }

        cancelTextColor?.let { falseBtnTv?.setTextColor(getBsColor(it)) }


        // The divider hides together with the cancel button; with showCancel true nothing is
        // touched. Cancel text is set either way, so null clears it.
        if (!showCancel) {
            falseBtnTv?.visibility = View.GONE
            lineView?.visibility = View.GONE
        }
        falseBtnTv?.text = cancelText


        // When dismissOnClick is set, dismiss runs before the listeners; confirmListener is told
        // first, then resultListener gets the same, possibly dismissed, popup.
        trueBtnTv?.setOnClickListener {
            if (dismissOnClick) {
                popupRef.element?.dismiss()
            }
            confirmListener?.onClickListener(true)
            resultListener?.result(true, popupRef.element)
        }
        falseBtnTv?.setOnClickListener {
            if (dismissOnClick) {
                popupRef.element?.dismiss()
            }
            confirmListener?.onClickListener(false)
            resultListener?.result(false, popupRef.element)
        }
        trueBtnTv?.text = continueText

        buttonsCallback?.onButtonViews(trueBtnTv, falseBtnTv)

        return view!!
    }
}

/*
 * Fills a two-button confirm popup, showing the title and tip only when they hold text. Both
 * buttons dismiss the popup, which is read from popupRef at click time, and then report to
 * listener.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.ConfirmClickListener
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class DoubleConfirmPopupBinder(
    private val title: String?,
    private val tip: String?,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: ConfirmClickListener,
    private val cancelText: String?,
    private val confirmText: String?,
) : TrustBasePopuwindow.ContentViewBinder {
    override fun decorate(view: View?): View {
        // The title needs to be non-empty and the tip non-blank, so a tip of only spaces is
        // skipped; an absent one keeps its inflated visibility.
        if (!title.isNullOrEmpty()) {
            val tvCommonDoubleNewTitle = view?.findViewById<TextView>(R.id.tvCommonDoubleNewTitle)
            tvCommonDoubleNewTitle?.visibility = View.VISIBLE
            tvCommonDoubleNewTitle?.text = title
        }
        if (!tip.isNullOrBlank()) {
            val tvCommonDoubleTip = view?.findViewById<TextView>(R.id.tvCommonDoubleTip)
            tvCommonDoubleTip?.visibility = View.VISIBLE
            tvCommonDoubleTip?.text = tip
        }
        val tvCommonDoubleCancel = view?.findViewById<TextView>(R.id.tvCommonDoubleCancel)
        val tvCommonDoubleConfirm = view?.findViewById<TextView>(R.id.tvCommonDoubleConfirm)
        // Cancel reports true and confirm reports false; dismiss always runs first, with no option
        // to keep the popup open.
        tvCommonDoubleCancel?.setOnClickListener {
            popupRef.element?.dismiss()
            listener.onClickListener(true)
        }
        tvCommonDoubleConfirm?.setOnClickListener {
            popupRef.element?.dismiss()
            listener.onClickListener(false)
        }
        // A null text clears that button's label.
        tvCommonDoubleCancel?.text = cancelText
        tvCommonDoubleConfirm?.text = confirmText
        return view!!
    }
}

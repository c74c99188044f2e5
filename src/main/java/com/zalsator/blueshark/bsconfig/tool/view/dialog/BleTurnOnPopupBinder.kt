/*
 * Wires a two-button layout so that tapping either button dismisses the popup held in popupRef and
 * then tells the listener which button was tapped.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.DialogClickListener
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 * BLE 开启弹窗样式。
 */
class BleTurnOnPopupBinder(
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: DialogClickListener
) : TrustBasePopuwindow.ContentViewBinder {

    override fun decorate(view: View?): View {
        val cancelTx = view?.findViewById<TextView>(R.id.tvBleTurnOnCancel)
        val confirmTx = view?.findViewById<TextView>(R.id.tvBleTurnOnConfirm)
        // Cancel reports true and confirm reports false. popupRef is read at tap time, so the
        // popup can be stored after decorate runs; if it is still null, only the dismiss is
        // skipped.
        cancelTx?.setOnClickListener {
            popupRef.element?.dismiss()
            listener.onClickListener(true)
        }
        confirmTx?.setOnClickListener {
            popupRef.element?.dismiss()
            listener.onClickListener(false)
        }
        return view!!
    }
}

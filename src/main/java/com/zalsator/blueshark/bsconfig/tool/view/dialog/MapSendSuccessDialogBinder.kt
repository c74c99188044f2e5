/*
 * Binds the acknowledgement button of a map-send success popup: a click hands the popup to the
 * optional listener without dismissing it, and does nothing when the popup or the listener is
 * null.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class MapSendSuccessDialogBinder internal constructor(
    private val popup: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: DialogHelper.DialogCallbacks.PopupClickListener?
) : TrustBasePopuwindow.ContentViewBinder {

    override fun decorate(view: View?): View {
        view?.findViewById<TextView>(R.id.tvDialogMapSendSuccessISee)?.setOnClickListener {
            popup.element?.let { listener?.onClickListener(it) }
        }
        return view!!
    }
}

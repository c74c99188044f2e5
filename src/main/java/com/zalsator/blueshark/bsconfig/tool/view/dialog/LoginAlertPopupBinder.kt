/*
 * Fills a login alert from fixed string resources and wires its action button. A click dismisses
 * the popup, then passes that same popup to listener only if popupRef holds one.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.PopupClickListener
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class LoginAlertPopupBinder(
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: PopupClickListener?
) : TrustBasePopuwindow.ContentViewBinder {
    /**
     * view is dereferenced at once and lookups are not null-safe, so a null view or a missing
     * child throws.
     */
    override fun decorate(view: View?): View {
        view!!.findViewById<TextView>(R.id.tvAlertLoginPopupTitle).text =
            getBsString(R.string.login_popup_title)
        view.findViewById<TextView>(R.id.tvAlertLoginPopupContent).text =
            getBsString(R.string.yasdthbliood)
        view.findViewById<TextView>(R.id.tvAlertLoginPopupAction).setOnClickListener {

            popupRef.element?.dismiss()
            popupRef.element?.let {
                listener?.onClickListener(it)
            }

        }
        return view
    }
}

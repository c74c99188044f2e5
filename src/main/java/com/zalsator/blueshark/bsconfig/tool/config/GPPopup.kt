package com.zalsator.blueshark.bsconfig.tool.config

import android.content.Context
import androidx.annotation.LayoutRes
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DoubleButtonPopupBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.ThreeOptionPopupBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.TrustBasePopuwindow
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 * The app's popups: each one lays out its binder's layout in a TrustBasePopuwindow over [context]
 * (or the activity on top) and shows it; the binder gets the popup through a Ref, filled before it
 * can be clicked.
 */
object GPPopup {

    private fun open(context: Context, @LayoutRes layout: Int, binder: (Ref.ObjectRef<BasePopupWindow?>) -> TrustBasePopuwindow.ContentViewBinder): BasePopupWindow {
        val popup = Ref.ObjectRef<BasePopupWindow?>()
        popup.element = TrustBasePopuwindow.createPopup(context, layout, binder(popup))
        popup.element!!.showPopupWindow()
        return popup.element!!
    }

    /** Message with two buttons: the first reports true, the second false. */
    fun showConfirmDialog(msg: String?, btn1Text: String?, btn2Text: String?, listener: DialogHelper.DialogCallbacks.DialogClickListener): BasePopupWindow =
        open(getContext(), R.layout.popup_double_button_layout) { DoubleButtonPopupBinder(null, msg, it, listener, btn1Text, btn2Text) }

    /** Title, message and two buttons over [activity]: the first reports true, the second false. */
    fun showTipDialog(title: String?, msg: String?, btn1Text: String?, btn2Text: String?, listener: DialogHelper.DialogCallbacks.DialogClickListener, activity: Context = getContext()): BasePopupWindow =
        open(activity, R.layout.popup_double_button_layout) { DoubleButtonPopupBinder(title, msg, it, listener, btn1Text, btn2Text) }

    /** A question with two choices below it: the question reports 0, [confirm] 1, [cancel] 2. */
    fun showChooseDialog(title: String, confirm: String?, cancel: String?, callback: DialogHelper.DialogCallbacks.ThreeOptionCallback): BasePopupWindow =
        open(getContext(), R.layout.popup_three_option_layout) { ThreeOptionPopupBinder(title, callback, it, confirm, cancel) }
}

fun getGPPopup(): GPPopup = GPPopup

val gPPopup: GPPopup
    get() = GPPopup

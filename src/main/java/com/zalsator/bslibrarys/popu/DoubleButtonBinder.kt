/*
 * Fills the two-button dialog layout that PopupManager.showDoubleButtonPopup inflates. The title
 * and message views are shown or hidden depending on whether their strings are null. Each button
 * gets a click handler that closes the popup and reports its side. The popup reaches the binder
 * through a Ref that is filled only after the popup is created, so the clicks read it when tapped
 * rather than when the binder is built.
 */
package com.zalsator.bslibrarys.popu

import android.view.View
import android.widget.TextView
import com.zalsator.bslibrarys.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 * Left button reports true, right button false; both call dismiss() on the popup before notifying the
 * listener.
 */
internal class DoubleButtonBinder(
private val title: String?,
private val msg: String?,
private val left: String?,
private val ref: Ref.ObjectRef<BasePopupWindow>,
private val listener: PopupManager.ConfirmCallbacks.ConfirmCallback,
private val right: String?,
) : TrustBasePopuwindow.ContentViewBinder {
        override fun decorate(v: View?): View {
        val titleTv = v?.findViewById<TextView>(R.id.trust_double_title_tv)
        // A null title hides its view, and the text is then set to null as well.
        if (title != null) {
                titleTv?.visibility = View.VISIBLE
            } else {
                titleTv?.visibility = View.GONE
            }
            titleTv?.text = title
            val msgTv = v?.findViewById<TextView>(R.id.trust_double_msg_tv)
            if (msg != null) {
                msgTv?.visibility = View.VISIBLE
            } else {
                msgTv?.visibility = View.GONE
            }
            msgTv?.text = msg
            val leftBtn = v?.findViewById<TextView>(R.id.trust_double_left_btn)
            // A null label keeps whatever text the layout already gives the button.
            if (left != null) {
                leftBtn?.text = left
            }
            leftBtn?.setOnClickListener {
                ref.element?.dismiss()
                listener.onConfirm(true)
            }
            val rightBtn = v?.findViewById<TextView>(R.id.trust_double_right_btn)
            if (right != null) {
                rightBtn?.text = right
            }
            rightBtn?.setOnClickListener {
                ref.element?.dismiss()
                listener.onConfirm(false)
            }
            // Throws if decorate is given no view, since a view must be returned.
            return v!!
        }
    }

/*
 * Sets the title, optionally centred, and labels both buttons. It applies an optional colour and
 * background to the first button and can hide the second. Each button dismisses the popup in
 * popupRef and reports to the listener.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.DialogClickListener
import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 * 标题与双按钮样式。
 */
class TitleButtonsPopupBinder(
    private val title: String,
    private val centerTitle: Boolean,
    private val button1Text: String,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: DialogClickListener,
    private val button1Color: Int?,
    private val button1Background: Int?,
    private val button2Text: String,
    private val button2Visible: Boolean
) : TrustBasePopuwindow.ContentViewBinder {
    @SuppressLint("ResourceAsColor")
    override fun decorate(view: View?): View {
        view?.findViewById<TextView?>(R.id.title_tv)?.apply {
            text = title
            // When centerTitle is false, the layout's own gravity is kept.
            if (centerTitle) {
                gravity = Gravity.CENTER
            }
        }
        val btn1 = view?.findViewById<TextView?>(R.id.btn1_btn)
        val btn2 = view?.findViewById<TextView?>(R.id.btn2_btn)

        btn1?.apply {
            text = button1Text
            // The first button reports true and the second reports false; a null popupRef skips
            // only the dismiss.
            setOnClickListener {
                popupRef.element?.dismiss()
                listener.onClickListener(true)
            }
            // A null colour or background leaves the layout's value. The colour goes through
            // getBsColor before setTextColor, while the background is used as a drawable resource
            // id.
            button1Color?.let { setTextColor(it.getBsColor()) }
            button1Background?.let { setBackgroundResource(it) }
        }

        btn2?.apply {
            text = button2Text
            setOnClickListener {
                popupRef.element?.dismiss()
                listener.onClickListener(false)
            }
            // A true button2Visible leaves the layout's visibility untouched rather than forcing
            // VISIBLE.
            if (!button2Visible) {
                visibility = View.GONE
            }
        }

        return view!!
    }
}

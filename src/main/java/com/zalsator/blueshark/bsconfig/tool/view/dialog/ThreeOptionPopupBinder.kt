/*
 * Binds up to three option rows and reports a tap as index 0, 1 or 2 together with the popup from
 * popupRef. The binder never dismisses the popup, so closing it is the callback's job.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.ThreeOptionCallback
import android.annotation.SuppressLint
import android.view.View
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 * 三选项弹窗样式。
 */
class ThreeOptionPopupBinder(
    private val first: String,
    private val listener: ThreeOptionCallback,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private  val second:String?,
    private  val third:String?
):TrustBasePopuwindow.ContentViewBinder{
    @SuppressLint("ResourceAsColor")
    override fun decorate(view: View?): View {
        // A null view throws here, before any binding; the first row is always bound.
        view!!.findViewById<View>(R.id.layout1)?.apply {
            ItemViewBinder.bindItem(this,first)
                .setOnClickListener {
                    listener.onOptionClick(0, popupRef.element)
                }
        }
        view.findViewById<View>(R.id.layout2)?.apply {
            // The second row is made visible and bound only when second is non-null.
            if (second!=null){
                visibility=View.VISIBLE
                ItemViewBinder.bindItem(this,second)
                    .setOnClickListener {
                        listener.onOptionClick(1, popupRef.element)
                    }
            }
        }
        view.findViewById<View>(R.id.layout3)?.apply {
            // The third row is bound only when third is non-null. Its visibility is not changed
            // here, so it stays as the layout sets it.
            if (third!=null){
                ItemViewBinder.bindItem(this,third)
                    .setOnClickListener {
                        listener.onOptionClick(2, popupRef.element)
                    }
            }
        }

        return view
    }
}

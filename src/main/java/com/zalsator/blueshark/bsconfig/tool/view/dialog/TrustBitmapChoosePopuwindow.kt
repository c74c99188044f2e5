/*
 * Bottom chooser for the image source with three buttons. Cancel only dismisses, while the album
 * and camera buttons first report their choice to the registered listener and then dismiss. The
 * listener may be null, in which case a choice just closes the popup.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.zalsator.blueshark.R
import razerdp.basepopup.BasePopupWindow

class TrustBitmapChoosePopuwindow (context:Context):BasePopupWindow(context) {

    interface OnBitmapChooseListener{
       /**
        * @MethodName  onChoose
        * @Description 选择图片的类型
        * @param       type 图片类型
        */
        fun onChoose(type:Boolean)//false: 相册 true:相机
    }


    private var listener: OnBitmapChooseListener? = null
    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.popupwindow_choose_bitmap_layout)
        contentView.findViewById<View>(R.id.popu_cancel_btn).setOnClickListener{
            dismiss()
        }
        contentView.findViewById<View>(R.id.popu_album_btn).setOnClickListener{
            listener?.onChoose(false)
            dismiss()
        }
        contentView.findViewById<View>(R.id.popu_camera_btn).setOnClickListener{
            listener?.onChoose(true)
            dismiss()
        }
        return contentView
    }



    override fun onCreateShowAnimation(): Animation {
        // Both animation overrides only return the base class defaults.
        return super.onCreateShowAnimation()
    }

    override fun onCreateDismissAnimation(): Animation {
        return super.onCreateDismissAnimation()
    }

    /**
     * Click handlers read this field when a click happens, so the listener can be set before or
     * after the content is created.
     */
    fun setOnBitmapChooseListener(l: OnBitmapChooseListener?){
        listener = l
    }
}

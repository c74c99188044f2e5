/*
 * Bottom chooser for sex, built the same way as the image-source chooser. Cancel only dismisses,
 * and the two choice buttons pass a fixed code to the optional listener before dismissing.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.zalsator.blueshark.R
import razerdp.basepopup.BasePopupWindow

class TrustChooseSexPopuwindow (context:Context):BasePopupWindow(context) {

    interface OnSexChooseListener{
        /**
         * @MethodName  onSexChosen
         * @Description 选择性别的回调
         * @param       sex 1:男 2:女
         */
        fun onSexChosen(sex:Int)
    }


    private var listener: OnSexChooseListener? = null
    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.popupwindow_choose_sex_layout)
        contentView.findViewById<View>(R.id.popu_sex_cancel_btn).setOnClickListener{
            dismiss()
        }
        contentView.findViewById<View>(R.id.popu_man_btn).setOnClickListener{
            // The man button sends 1 and the woman button sends 2; with a null listener the choice
            // is dropped and the popup only closes.
            listener?.onSexChosen(1)
            dismiss()
        }
        contentView.findViewById<View>(R.id.popu_woman_btn).setOnClickListener{
            listener?.onSexChosen(2)
            dismiss()
        }
        return contentView
    }



    override fun onCreateShowAnimation(): Animation {
        return super.onCreateShowAnimation()
    }

    override fun onCreateDismissAnimation(): Animation {
        return super.onCreateDismissAnimation()
    }

    /**
     * Passing null detaches the listener; clicks read the field at click time, so setting it after
     * creation still takes effect.
     */
    fun setOnSexChooseListener(l: OnSexChooseListener?){
        listener = l
    }
}

/*
 * Builds a popup whose layout and content setup live in companion state: createPopup stores a
 * layout id and a binder, and the new window reads both when its content is created. Because that
 * state is shared, only the latest createPopup call's values apply, and any dismiss clears the
 * binder.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import android.view.View
import razerdp.basepopup.BasePopupWindow

class TrustBasePopuwindow(context: Context) : BasePopupWindow(context) {

    companion object {

        private var layoutResId = 0
        
        private var contentDecorator: ContentViewBinder? = null

        fun setLayoutResId(layoutResId: Int) {
            Companion.layoutResId = layoutResId
        }

        fun setContentDecorator(contentDecorator: ContentViewBinder?) {
            this.contentDecorator = contentDecorator
        }


        /**
         * 布局和内容回调保存为静态状态, 由新建的弹窗在创建内容时读取
         */
        fun createPopup(
            context: Context,
            layoutResId: Int,
            trustPopuwindowOnclickListener: ContentViewBinder
        ) : BasePopupWindow {
            setLayoutResId(layoutResId)
            setContentDecorator(trustPopuwindowOnclickListener)
            // A non-Activity context is replaced by the last activity in the stack, falling back
            // to the given context when the stack is empty.
            return TrustBasePopuwindow(if (context is Activity) context else TrustMVPActivtiy.getActivityStack().lastOrNull() ?: context)
        }
    }

    override fun onCreateContentView(): View {
        val contentView = createPopupById(layoutResId)
        // Throws if the binder has been cleared or returns null, so content must be created after
        // createPopup and before any dismiss.
        return contentDecorator?.decorate(contentView) ?: throw NullPointerException()
    }


    fun createSlideAnimator(show: Boolean): Animator {
        // With show true the view starts one popup height lower and moves up into place; with show
        // false it moves from its place down by that height.
        val animator = ObjectAnimator.ofFloat(
            getDisplayAnimateView(),
            View.TRANSLATION_Y,
            if (show) getHeight() * 1.0f else 0f,
            if (!show) getHeight() * 1.0f else 0f
        )

        animator.duration = 400
        return animator

    }

    override fun dismiss() {
        super.dismiss()
        contentDecorator = null
    }

    interface ContentViewBinder {
        fun decorate(contentView: View?): View?
    }

}

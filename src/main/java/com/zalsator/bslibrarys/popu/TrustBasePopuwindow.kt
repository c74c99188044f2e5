/*
 * Builds popups whose layout and view decoration come from values held in static companion fields.
 * create stores the layout id and binder first and only then constructs the popup.
 * onCreateContentView then inflates that layout and passes it to the binder. A later create
 * replaces both values.
 */
package com.zalsator.bslibrarys.popu

import android.app.Activity
import android.content.Context
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import android.view.View
import razerdp.basepopup.BasePopupWindow

class TrustBasePopuwindow(context: Context) : BasePopupWindow(context) {

    interface ContentViewBinder {
        fun decorate(contentView: View?): View
    }



    override fun onCreateContentView(): View {
        val content = createPopupById(layoutResId)
        // The !! throws if no binder has been set.
        return listener?.decorate(content)!!
    }

    companion object {
        private var layoutResId: Int = 0
        private var listener: ContentViewBinder? = null

        fun setLayoutResId(layoutResId: Int) {
            TrustBasePopuwindow.layoutResId = layoutResId
        }

        fun setListener(listener: ContentViewBinder?) {
            TrustBasePopuwindow.listener = listener
        }

        fun create(context: Context, layoutResId: Int, listener: ContentViewBinder): BasePopupWindow {
            setLayoutResId(layoutResId)
            setListener(listener)
            // Callers hand over the application context; a popup shows over the top activity.
            return TrustBasePopuwindow(if (context is Activity) context else TrustMVPActivtiy.getActivityStack().lastOrNull() ?: context)
        }
    }
}

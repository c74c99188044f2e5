package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A dialog fragment showing one layout, handed to a bind listener once inflated; built through
 * [DialogBuilder].
 */
class TrustDialogFragment : DialogFragment() {

    private var layoutId = 0
    private var bindListener: DialogBuilder.ViewBindListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Recreated by the system (after a rotation, say), it has no layout or binder, and the wait
        // it showed belongs to the screen that is gone: it closes.
        if (layoutId == 0) return null.also { dismissAllowingStateLoss() }
        val view = inflater.inflate(layoutId, container, false)
        return bindListener?.onBindView(view) ?: view
    }

    // Once destroyed with its screen (which the system then recreates), it shows nothing and has no
    // fragment manager left to be dismissed through.
    @Suppress("DEPRECATION")
    override fun dismiss() { if (fragmentManager != null) super.dismiss() }

    @Suppress("DEPRECATION")
    override fun dismissAllowingStateLoss() { if (fragmentManager != null) super.dismissAllowingStateLoss() }

    class DialogBuilder {
        interface ViewBindListener {
            fun onBindView(v: View): View
        }

        private val fragment = TrustDialogFragment()

        fun setDialogLayout(layoutId: Int) = apply { fragment.layoutId = layoutId }

        fun setViewBindListener(listener: ViewBindListener) = apply { fragment.bindListener = listener }

        fun setIsCanceled(cancelable: Boolean) = apply { fragment.isCancelable = cancelable }

        fun builder(): DialogFragment = fragment
    }
}

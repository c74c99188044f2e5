/*
 * Keeps one wait dialog on screen at a time through a process-wide manager. Each show method
 * dismisses the previous dialog, builds a TrustDialogFragment from a layout and a view binder that
 * spins the wait icon, and attaches it to the given FragmentManager. The dismiss methods cancel
 * the shared AnimationHelper animation, close the current dialog and clear the singleton, so the
 * next getInstance call builds a fresh manager.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.animation.AnimationHelper

class WaitDialogManager {

    companion object {

        private var instance: WaitDialogManager? = null

        /**
         * The outer check skips the lock once instance is set; the second check inside the lock
         * stops two threads from each creating a manager.
         */
        fun getInstance(): WaitDialogManager = instance ?: synchronized(WaitDialogManager::class.java) {
            instance ?: WaitDialogManager().also { instance = it }
        }

    }

    /**
     * Holds only the latest dialog shown by this manager; release is the only method that clears
     * it.
     */
    private var dialogFragment : DialogFragment? = null

    /**
     * Finds the wait_load_ic image and starts a rotation on it through the shared AnimationHelper,
     * returning the view passed in; the three binders do the same work and each show method uses
     * its own.
     */
    class WaitIconBinderPrimary : TrustDialogFragment.DialogBuilder.ViewBindListener {
        override fun onBindView(v: View): View {
            val view = v.findViewById<ImageView>(R.id.wait_load_ic)
            AnimationHelper.getInstance()
                .withRotate(fillAfter = false)
                .start(view)
            return v
        }
    }

    class WaitIconBinderSecondary : TrustDialogFragment.DialogBuilder.ViewBindListener {
        override fun onBindView(v: View): View {
            val view = v.findViewById<ImageView>(R.id.wait_load_ic)
            AnimationHelper.getInstance()
                .withRotate(fillAfter = false)
                .start(view)
            return v
        }
    }

    class WaitIconBinderDelete : TrustDialogFragment.DialogBuilder.ViewBindListener {
        override fun onBindView(v: View): View {
            val view = v.findViewById<ImageView>(R.id.wait_load_ic)
            AnimationHelper.getInstance()
                .withRotate(fillAfter = false)
                .start(view)
            return v
        }
    }

    fun showWait(manager: FragmentManager, tag:String = "test") : DialogFragment? {
        // This call closes any earlier dialog before replacing dialogFragment, so the dismiss
        // methods reach the only dialog still shown.
        dialogFragment?.dismissAllowingStateLoss()
        dialogFragment = TrustDialogFragment.DialogBuilder()
            .setDialogLayout(R.layout.dialog_wait_layout)
            .setViewBindListener(WaitIconBinderPrimary())
            .setIsCanceled(false)
            .builder()
        dialogFragment?.apply {
            show(manager,tag)
        }
        return dialogFragment
    }

    /**
     * Adds the fragment through an explicit add-and-commit transaction instead of
     * DialogFragment.show, and the tag has no default here.
     */
    fun showWaitCommitted( manager: FragmentManager , tag : String) : DialogFragment?{
        dialogFragment?.dismissAllowingStateLoss()
        dialogFragment = TrustDialogFragment.DialogBuilder()
            .setDialogLayout(R.layout.dialog_wait_layout)
            .setViewBindListener(WaitIconBinderSecondary())
            .setIsCanceled(false)
            .builder()
        dialogFragment?.apply {
            manager.beginTransaction().add(this,tag).commit()
        }
        return dialogFragment
    }

    /**
     * Same flow as showWait, but with the delete wait layout and a different default tag.
     */
    fun showDeleteWait(manager: FragmentManager , tag : String = "tests") : DialogFragment?{
        dialogFragment?.dismissAllowingStateLoss()
        dialogFragment = TrustDialogFragment.DialogBuilder()
            .setDialogLayout(R.layout.dialog_del_wait_layout)
            .setViewBindListener(WaitIconBinderDelete())
            .setIsCanceled(false)
            .builder()
        dialogFragment?.apply {
            show(manager,tag)
        }
        return dialogFragment
    }

    /**
     * dismiss commits normally, which throws IllegalStateException once the host's state is saved;
     * dismissSafely uses the state-loss variant instead.
     */
    fun dismiss(){
        AnimationHelper.getInstance().cancel()
        if (dialogFragment != null)dialogFragment?.dismiss()
        instance = null
    }

    fun dismissSafely(){
        AnimationHelper.getInstance().cancel()
        if (dialogFragment != null)dialogFragment?.dismissAllowingStateLoss()
        instance = null
    }

    /**
     * Like dismissSafely, but also drops the fragment reference, so this manager no longer holds
     * the closed dialog.
     */
    fun release(){
        AnimationHelper.getInstance().cancel()
        if (dialogFragment != null)dialogFragment?.dismissAllowingStateLoss()
        dialogFragment = null
        instance = null
    }
}

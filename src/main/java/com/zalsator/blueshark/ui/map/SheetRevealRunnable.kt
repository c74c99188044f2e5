package com.zalsator.blueshark.ui.map

import android.animation.ObjectAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zalsator.blueshark.R

/**
 * Internal Runnable: reveals the bottom sheet with animation.
 *
 * Sets the peek height to the search title's height and collapses the sheet,
 * then expands it after a brief delay and fades in the scroll content.
 *
 * @param activity The [SendPositionActivity] whose sheet to animate.
 */
internal class SheetRevealRunnable(
    private val activity: SendPositionActivity
) : Runnable {

    /**
     * Runs only when bottomSheetBehavior is non-null; otherwise neither the sheet calls nor the
     * fade happen.
     */
    override fun run() {
        activity.bottomSheetBehavior?.let { sheet ->
            sheet.isHideable = false

            val titleCs = activity.findViewById<ConstraintLayout>(
                R.id.constraintSendSearchTitle
            )

            // The height is 0 if the title has not been laid out yet.
            sheet.peekHeight = titleCs.height
            sheet.state = BottomSheetBehavior.STATE_COLLAPSED

            // Waits 200 ms between the collapsed and expanded
            // state changes.
            titleCs.postDelayed({ sheet.state = BottomSheetBehavior.STATE_EXPANDED }, 200)

            val textView = activity.findViewById<ConstraintLayout>(
                R.id.constraint_layout_scroll
            )
            // Fades from 0.1 rather than 0, so the content is never fully transparent.
            ObjectAnimator.ofFloat(textView, "alpha", 0.1f, 1f).apply {
                duration = 500
            }.start()
        }
    }
}

package com.veltanix.choosecountrylibrary

import android.app.Activity
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DLSideBarTest {

    @Test
    fun touchMapsHeightToLetterSlotsReportsOnlyChangesAndLiftResetsTheSelection() {
        val bar = DLSideBar(Robolectric.buildActivity(Activity::class.java).setup().get())
        bar.layout(0, 0, 20, 520) // 26 default letters, 20 px each
        val letters = mutableListOf<String>()
        bar.setOnTouchingLetterChangedListener { letters += it }
        fun touch(action: Int, y: Float) =
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, y, 0))

        touch(MotionEvent.ACTION_DOWN, 250f) // slot 12
        touch(MotionEvent.ACTION_MOVE, 255f) // same slot: not reported again
        touch(MotionEvent.ACTION_MOVE, -10f) // truncates to slot 0
        touch(MotionEvent.ACTION_MOVE, 600f) // below the bar: ignored
        touch(MotionEvent.ACTION_UP, 600f)
        touch(MotionEvent.ACTION_DOWN, 5f)   // slot 0 again after lifting

        assertEquals(listOf("M", "A", "A"), letters)
    }
}

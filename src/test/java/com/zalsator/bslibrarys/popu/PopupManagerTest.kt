/*
 * Checks that PopupManager.showNotification, in a run that never grants the overlay permission,
 * shows a two-button dialog asking for it. The left button only closes the dialog, and the right
 * button opens the system overlay-permission setting. As in the alert tests, setUp puts a live
 * activity on the static TrustMVPActivtiy stack and tearDown removes it.
 */
package com.zalsator.bslibrarys.popu

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.example.common.AppContext
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.zalsator.bslibrarys.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopupManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AppContext.init(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TrustMVPActivtiy.getActivityStack().add(activity)
    }

    @After
    fun tearDown() {
        TrustMVPActivtiy.getActivityStack().remove(activity)
    }

    @Test
    fun aNoticeWithoutOverlayPermissionAsksForItAndOnlyTheRightButtonOpensTheSetting() {
        val manager = PopupManager(app)
        manager.showNotification("Bike moved", true)
        val ask = shadowOf(app).latestPopupWindow
        // The dialog title is the tips_no_perssion string and its message view is hidden, so the
        // notice text itself is not shown.
        assertEquals(app.getString(R.string.tips_no_perssion), ask.contentView.findViewById<TextView>(R.id.trust_double_title_tv).text)
        assertEquals(View.GONE, ask.contentView.findViewById<View>(R.id.trust_double_msg_tv).visibility)
        ask.contentView.findViewById<View>(R.id.trust_double_left_btn).performClick()
        // A null next activity means the left button started nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(ask.isShowing)

        // A second call asks again, so dismissing the prompt does not silence later notices.
        manager.showNotification("Bike moved", true)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.trust_double_right_btn).performClick()
        // The right button starts the system screen by its Settings action.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
    }
}

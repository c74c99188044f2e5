package com.zalsator.blueshark.ui.home.user.checkininfo

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.example.common.AppContext
import com.zalsator.blueshark.R
import com.zalsator.blueshark.SharedBackend
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.standin.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Daily check-in, logged in as the backend stand-in's demo user: once a day, the points adding up. */
@RunWith(RobolectricTestRunner::class)
class UserCheckinInfoActivityTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = SharedBackend.use()
        AppContext.init(RuntimeEnvironment.getApplication())
        initHttpCodeInfo()
        authentication.setUserInfo(1, BsConstants.demoToken)
    }

    @After
    fun stop() = backend.close()

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    /** Opens the screen, waits for the points and taps the check-in button; returns the screen once it is done. */
    private fun checkIn(): UserCheckinInfoActivity {
        val page = Robolectric.buildActivity(UserCheckinInfoActivity::class.java).setup().get()
        waitFor { page.findViewById<TextView>(R.id.checkin_points_tv).text.isNotEmpty() }
        val button = page.findViewById<Button>(R.id.checkin_btn)
        button.performClick()
        waitFor { !button.isEnabled }
        assertEquals(page.getString(R.string.checkin_done_tx), button.text.toString())
        return page
    }

    private fun UserCheckinInfoActivity.shown() =
        findViewById<TextView>(R.id.checkin_days_tv).text.toString() to findViewById<TextView>(R.id.checkin_points_tv).text.toString()

    @Test
    fun aCheckInCountsTheDayAndEarnsPointsAndASecondOneThatDayIsRefused() {
        val first = checkIn()
        val after = first.getString(R.string.checkin_days_tx, "1") to first.getString(R.string.checkin_points_tx, "10")
        assertEquals(after, first.shown())
        assertEquals(1, authentication.getUserCheckinNum())

        // the same day again: refused, the days and points stay
        assertEquals(after, checkIn().shown())
        assertEquals(1, authentication.getUserCheckinNum())
    }
}

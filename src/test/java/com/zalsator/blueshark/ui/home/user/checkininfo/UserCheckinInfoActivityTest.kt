package com.zalsator.blueshark.ui.home.user.checkininfo

import android.widget.Button
import android.widget.TextView
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.ui.main.MainHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Daily check-in from the home's drawer, logged in as the seeded rider: once a day, the points adding up. */
@RunWith(RobolectricTestRunner::class)
class UserCheckinInfoActivityTest {
    @get:Rule val standIns = BoundRider.StandIns()

    @Before
    fun setUp() = BoundRider.logIn()

    /** Opens the screen from the drawer's check-in row, waits for the points and taps the check-in button; returns the screen once it is done. */
    private fun checkIn(home: MainHomeActivity): UserCheckinInfoActivity {
        Screens.drawer(home, R.id.my_checkin_layout)
        val page = Screens.open(UserCheckinInfoActivity::class.java)
        Screens.waitFor { page.findViewById<TextView>(R.id.checkin_points_tv).text.isNotEmpty() }
        val button = page.findViewById<Button>(R.id.checkin_btn)
        button.performClick()
        Screens.waitFor { !button.isEnabled }
        assertEquals(page.getString(R.string.checkin_done_tx), button.text.toString())
        return page
    }

    private fun UserCheckinInfoActivity.shown() =
        findViewById<TextView>(R.id.checkin_days_tv).text.toString() to findViewById<TextView>(R.id.checkin_points_tv).text.toString()

    @Test
    fun aCheckInCountsTheDayAndEarnsPointsAndASecondOneThatDayIsRefused() {
        val home = Screens.home()
        val first = checkIn(home)
        val after = first.getString(R.string.checkin_days_tx, "1") to first.getString(R.string.checkin_points_tx, "10")
        assertEquals(after, first.shown())
        assertEquals(1, authentication.getUserCheckinNum())

        // the same day again: refused, the days and points stay
        assertEquals(after, checkIn(home).shown())
        assertEquals(1, authentication.getUserCheckinNum())
    }
}

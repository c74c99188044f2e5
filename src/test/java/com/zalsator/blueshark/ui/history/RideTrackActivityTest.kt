/*
 * Drives the ride-history screen under Robolectric for a rider session bound to vehicle 1, and
 * checks the rides it lists and the figures it counts. The first test arrives from the home's ride
 * card. It waits until the ride list holds three rows (today's two rides plus the end row) and the
 * week figure is filled, then compares the newest row's time range and the month and week counts
 * with counts derived from rideDays. The second test opens the screen directly, steps to the next
 * month and expects a zero count and a single "nothing" row.
 */
package com.zalsator.blueshark.ui.history

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.RiderSession
import com.zalsator.blueshark.RiderSession.Companion.waitFor
import com.zalsator.blueshark.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The ride history of the rider's chosen vehicle (bike 1), whose rides the backend stand-in keeps: two today, one two
 * days ago, one twelve days ago.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class RideTrackActivityTest {
    @get:Rule val rider = RiderSession(1)
    private val today = LocalDate.now()
    /**
     * These are the days of the four rides, counted back from today; the expected figures are
     * counted from this list. For example, on the 1st of a month the rides two and twelve days
     * back fall in the previous month, so the month count is 2.
     */
    private val rideDays = listOf(0L, 0, 2, 12).map { today.minusDays(it) }

    private fun RideTrackActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theHistoryOpensOnTodayWithItsRidesAndTheMonthsAndWeeksFigures() {
        // from the home's ride card
        (Screens.home().findViewById<View>(R.id.home_mileage_num_tv).parent as View).performClick()
        val page = Screens.open(RideTrackActivity::class.java)
        val rides = page.findViewById<RecyclerView>(R.id.ride_track_rides_rv)
        // Both conditions are polled together because the list and the week figure fill in
        // separately.
        waitFor { rides.adapter!!.itemCount == 3 && page.text(R.id.ride_track_week_stat_tv).isNotEmpty() }
        // newest first (18:00 to 18:30 here, in China time as the CN build shows it), then the end row
        val china = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of("Asia/Shanghai"))
        // Eighteen o'clock is taken in the JVM's default zone and then formatted in Asia/Shanghai,
        // along with the instant 1800 seconds later, so the expected text holds in any zone the
        // test runs in.
        val evening = today.atTime(18, 0).atZone(ZoneId.systemDefault()).toInstant()
        assertEquals("${china.format(evening)} ~ ${china.format(evening.plusSeconds(1800))}", rides.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_stroke_time_tx).text.toString())
        assertTrue(page.text(R.id.ride_track_month_stat_tv).contains(", ${rideDays.count { it.month == today.month }} rides,"))
        // with(MONDAY) moves to the Monday of today's ISO week; on a Sunday that is six days back.
        // Rides on or after that Monday count for the week.
        val monday = today.with(DayOfWeek.MONDAY)
        assertTrue(page.text(R.id.ride_track_week_stat_tv).contains(", ${rideDays.count { !it.isBefore(monday) }} rides,"))
    }

    @Test
    fun aMonthWithoutRidesShowsNoneForItsDays() {
        val page = Robolectric.buildActivity(RideTrackActivity::class.java).setup().get()
        val rides = page.findViewById<RecyclerView>(R.id.ride_track_rides_rv)
        waitFor { rides.adapter!!.itemCount == 3 }
        // The only rides are today's and those a few days back, so the following month has none.
        page.findViewById<TextView>(R.id.ride_track_next_btn).performClick()
        waitFor { page.text(R.id.ride_track_month_stat_tv).contains(", 0 rides,") }
        // The list shrinks to one row, and that row's item view is itself the TextView holding
        // error_nothing.
        waitFor { rides.adapter!!.itemCount == 1 }
        assertEquals(page.getString(R.string.error_nothing), (rides.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
    }
}

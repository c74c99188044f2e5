package com.zalsator.blueshark.ui.history

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.common.AppContext
import com.zalsator.blueshark.R
import com.zalsator.blueshark.SharedBackend
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.blueshark.bsconfig.tool.config.loadDemoUser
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
import org.robolectric.annotation.Config
import java.time.DayOfWeek
import java.time.LocalDate

/**
 * The ride history of a guest's demo vehicle, whose rides the backend stand-in keeps: two today, one two days
 * ago, one twelve days ago.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class RideTrackActivityTest {
    private lateinit var backend: BackendStandIn
    private val today = LocalDate.now()
    private val rideDays = listOf(0L, 0, 2, 12).map { today.minusDays(it) }

    @Before
    fun setUp() {
        backend = SharedBackend.use()
        AppContext.init(RuntimeEnvironment.getApplication())
        initHttpCodeInfo()
        loadDemoUser()
        waitFor { authentication.findDemoUser()?.userBikeList?.bikes?.isNotEmpty() == true }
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

    private fun RideTrackActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theHistoryOpensOnTodayWithItsRidesAndTheMonthsAndWeeksFigures() {
        val page = Robolectric.buildActivity(RideTrackActivity::class.java).setup().visible().get()
        val rides = page.findViewById<RecyclerView>(R.id.ride_track_rides_rv)
        waitFor { rides.adapter!!.itemCount == 3 && page.text(R.id.ride_track_week_stat_tv).isNotEmpty() }
        // newest first, then the end row
        assertEquals("18:00 ~ 18:30", rides.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_stroke_time_tx).text.toString())
        assertTrue(page.text(R.id.ride_track_month_stat_tv).contains(", ${rideDays.count { it.month == today.month }} rides,"))
        val monday = today.with(DayOfWeek.MONDAY)
        assertTrue(page.text(R.id.ride_track_week_stat_tv).contains(", ${rideDays.count { !it.isBefore(monday) }} rides,"))
    }

    @Test
    fun aMonthWithoutRidesShowsNoneForItsDays() {
        val page = Robolectric.buildActivity(RideTrackActivity::class.java).setup().visible().get()
        val rides = page.findViewById<RecyclerView>(R.id.ride_track_rides_rv)
        waitFor { rides.adapter!!.itemCount == 3 }
        page.findViewById<TextView>(R.id.ride_track_next_btn).performClick()
        waitFor { page.text(R.id.ride_track_month_stat_tv).contains(", 0 rides,") }
        waitFor { rides.adapter!!.itemCount == 1 }
        assertEquals(page.getString(R.string.error_nothing), (rides.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
    }
}

package com.zalsator.blueshark.ui.history

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltanix.demo.basis.base.TrustApplication
import com.veltanix.demo.basis.trust.TrustTools
import com.zalsator.blueshark.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class CarHistoryMonthAdapterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val picked = ArrayList<String>()
    private val adapter = CarHistoryMonthAdapter().apply {
        setListener(object : CarHistoryMonthAdapter.DateSelectListener {
            override fun onDateSelected(timestamp: Long, dateText: String) {
                picked.add(dateText)
            }
        })
    }
    private val list = RecyclerView(app).apply {
        layoutManager = LinearLayoutManager(app)
        adapter = this@CarHistoryMonthAdapterTest.adapter
    }

    private fun show(day: String) {
        // May 2024 (it starts on a Wednesday), rides possible from 1 January 2024
        adapter.setMonthData(TrustTools.getTime("2024-01-01"), TrustTools.getTime("2024-05-15"), day, null)
    }

    /** A day cell of the week row [week], the row scrolled into view as the calendar shows it. */
    private fun cell(week: Int, column: Int): TextView {
        list.scrollToPosition(week)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(week)!!.itemView.findViewById(
            listOf(R.id.item_month_1, R.id.item_month_2, R.id.item_month_3, R.id.item_month_4,
                R.id.item_month_5, R.id.item_month_6, R.id.item_month_7)[column])
    }

    @Test
    fun theMonthShowsSixWeeksAndATapOnOneOfItsDaysPicksThatDay() {
        show("2024-05-10")
        assertEquals(6, adapter.itemCount)
        // two days of April lead the first week, so the 1st is its third cell
        assertEquals(listOf("29", "30", "1", "2"), (0..3).map { cell(0, it).text.toString() })

        cell(1, 3).performClick()
        assertEquals("2024-05-09", picked.last())
        val count = picked.size
        cell(0, 0).performClick() // an April cell
        assertEquals(count, picked.size)
    }

    @Test
    fun aDayOutsideTheMonthPicksItsLastDay() {
        show("2024-06-03")
        assertEquals("31", cell(4, 4).text.toString())
        assertEquals("2024-05-31", picked.last())
    }

    @Test
    fun aMonthStartingOnSundayLeadsWithSixDaysAndItsRequestedDayIsPicked() {
        adapter.setMonthData(TrustTools.getTime("2024-01-01"), TrustTools.getTime("2024-09-15"), "2024-09-10", null)
        // weeks start on Monday: six days of August lead, so the 1st is the first row's last cell
        assertEquals(listOf("26", "1"), listOf(cell(0, 0), cell(0, 6)).map { it.text.toString() })
        assertEquals("10", cell(2, 1).text.toString())
        assertEquals("2024-09-10", picked.last())
    }
}

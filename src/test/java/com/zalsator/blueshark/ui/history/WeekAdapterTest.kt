/*
 * Binds every row of a WeekAdapter set to the week around a Wednesday noon, and reads back each
 * button's date label and which buttons got a background. The first check expects Monday to Sunday
 * and the requested day highlighted. The second passes a day outside that week and expects Monday
 * highlighted instead.
 */
package com.zalsator.blueshark.ui.history

import android.widget.FrameLayout
import com.veltanix.demo.basis.base.TrustApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class WeekAdapterTest {
    /**
     * The time is parsed in the default zone, and noon keeps the date on the Wednesday whatever
     * the offset.
     */
    private val noon = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-05-15 12:00")!!.time // a Wednesday

    private fun bindAll(day: String): Pair<List<String>, List<String>> {
        val adapter = WeekAdapter()
        adapter.setCurrentWeek(noon, day)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // The holders are created and bound directly, with no RecyclerView. Each position gets its
        // own holder, and the FrameLayout only serves as the parent for inflation.
        val buttons = (0 until adapter.itemCount).map { i ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) }.weekButton!!
        }
        // only the highlighted day gets a background
        return buttons.map { it.text.toString().substringAfterLast(' ') } to buttons.filter { it.background != null }.map { it.text.toString().substringAfterLast(' ') }
    }

    @Test
    fun theWeekRunsMondayToSundayAndHighlightsTheGivenDayOrElseMonday() {
        val (dates, picked) = bindAll("2024-05-17")
        assertEquals(listOf("05/13", "05/14", "05/15", "05/16", "05/17", "05/18", "05/19"), dates)
        assertEquals(listOf("05/17"), picked)

        // The first of June lies outside the week of 13 to 19 May, so the highlight falls back to
        // its first day.
        assertEquals(listOf("05/13"), bindAll("2024-06-01").second)
    }
}

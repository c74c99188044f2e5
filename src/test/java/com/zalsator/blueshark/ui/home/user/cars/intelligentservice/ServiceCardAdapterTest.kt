/*
 * Binds ServiceCardAdapter rows into hand-inflated holders, giving each case a vehicle with a
 * chosen number of remaining days, then reads the validity line's text and its single colour span.
 * Card type 2 is titled Supreme and any other type Knight. The indicator test lays out a
 * horizontal list of three CarIndicatorAdapter marks and compares their drawables by identity. It
 * relies on the unselected marks sharing one drawable instance, so the selected mark is the one
 * that differs.
 */
package com.zalsator.blueshark.ui.home.user.cars.intelligentservice

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.R
import com.zalsator.blueshark.mvp.module.bean.ServiceDataBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class ServiceCardAdapterTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a new adapter whose card types come from cards, binds the row at index,
     * checks its title and returns the validity line.
     */
    private fun bind(cards: List<Int>, index: Int, leftDays: Int): TextView {
        val adapter = ServiceCardAdapter(R.layout.item_intelligent_service, cards.map { ServiceDataBean(it) }.toMutableList())
        // setCarInfo is called before binding because the bind reads the vehicle's service days
        // and end date.
        adapter.setCarInfo(CarInfoBean().apply {
            bike_name = "R1"
            service = CarInfoBean.ServiceBean().apply { this.leftDays = leftDays; endDate = "2025-03-01" }
        })
        val holder = BaseViewHolder(LayoutInflater.from(app).inflate(R.layout.item_intelligent_service, FrameLayout(app), false))
        adapter.onBindViewHolder(holder, index)
        assertEquals(if (cards[index] == 2) "Supreme service" else "Knight service", holder.getView<TextView>(R.id.tvItemServiceTitle).text.toString())
        return holder.getView(R.id.tvItemServiceValidPeriod)
    }

    /**
     * single fails unless the text carries exactly one ForegroundColorSpan, and the cast fails if
     * the text is not Spanned.
     */
    private fun TextView.dateColour() = (text as Spanned).getSpans(0, text.length, ForegroundColorSpan::class.java).single().foregroundColor

    @Test
    fun theValidityLineShowsTheEndDateInRedInTheLastWeekAndADashOnceExpired() {
        val red = app.getColor(R.color.color_FF4A4A)
        // With 5 days left, inside the last week, the date is red; with 30 days left, it turns
        // color_664C33.
        val soon = bind(listOf(2), 0, 5)
        assertEquals("Valid until 2025-03-01", soon.text.toString())
        assertEquals(red, soon.dateColour())

        val later = bind(listOf(2), 0, 30)
        assertEquals(app.getColor(R.color.color_664C33), later.dateColour())

        // With 0 days left, the card counts as expired: dashes replace the date, which stays red.
        val expired = bind(listOf(1), 0, 0)
        assertEquals("Valid until ——  ——", expired.text.toString())
        assertEquals(red, expired.dateColour())
    }

    @Test
    fun withSeveralCardsTheKnightCardHidesItsValidityLine() {
        // With cards 1 and 2, the knight card at position 0 hides its line and the supreme card at
        // position 1 shows its own.
        assertEquals(View.GONE, bind(listOf(1, 2), 0, 30).visibility)
        assertEquals(View.VISIBLE, bind(listOf(1, 2), 1, 30).visibility)
    }

    @Test
    fun theIndicatorMarksOnlyTheSelectedCard() {
        val indicator = CarIndicatorAdapter(3)
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app, RecyclerView.HORIZONTAL, false); adapter = indicator }
        fun marks(): List<Any> {
            // The RecyclerView creates its children only after measure and layout, so both run on
            // every read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 100)
            return (0 until list.childCount).map { (list.getChildAt(it) as ImageView).drawable }
        }
        val first = marks()
        // Position 0 starts selected, so only its drawable differs from the one at position 1.
        assertEquals(listOf(true, false, false), first.map { it !== first[1] })
        // After the selection moves to position 2, marks lays the list out again to pick up the
        // change.
        indicator.setSelectedPosition(2)
        assertEquals(listOf(false, false, true), marks().map { it !== first[1] })
    }
}

package com.veltanix.choosecountrylibrary

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChooseCountryViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun country(name: String, first: String, py: String, code: String = "1") =
        CountryAdapter.Country(name, code, first, py, name)

    private fun layout(view: View, w: Int, h: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, w, h)
    }

    private fun pickerWith(list: ArrayList<CountryAdapter.Country>): ChooseCountryView {
        val view = ChooseCountryView(activity)
        view.setViewIds(recyclerParentViewId = R.layout.recycler_parent_view)
        view.setList(list)
        return view
    }

    @Test
    fun setListSortsByPinyinIgnoringCaseAndShowsTagOnFirstOfEachSection() {
        val list = arrayListOf(country("Chad", "C", "chad"), country("Benin", "B", "BENIN"),
            country("Brazil", "B", "brazil", "55"), country("Angola", "A", "angola"))
        val view = pickerWith(list)

        assertEquals(listOf("Angola", "Benin", "Brazil", "Chad"), list.map { it.name })
        assertEquals(listOf(true, true, false, true), list.map { it.isShowFirStr })

        layout(view, 300, 600)
        val rows = view.findViewById<RecyclerView>(R.id.lv_area)
        val brazil = rows.getChildAt(2)
        assertEquals("+55", brazil.findViewById<TextView>(R.id.txt_num).text.toString())
        assertEquals(View.GONE, brazil.findViewById<TextView>(R.id.txt_tag).visibility)
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById<TextView>(R.id.txt_tag).visibility)
    }

    @Test
    fun itemClickReportsPositionAndCountryButNotAfterTheListWasCleared() {
        val list = arrayListOf(country("Angola", "A", "angola"), country("Benin", "B", "benin"))
        val view = pickerWith(list)
        val clicks = mutableListOf<Pair<Int, String?>>()
        view.setListener(object : CountryAdapter.OnItemClickListener2 {
            override fun onItemClick(position: Int, country: CountryAdapter.Country?) {
                clicks += position to country?.name
            }
        })
        layout(view, 300, 600)
        val rows = view.findViewById<RecyclerView>(R.id.lv_area)

        rows.getChildAt(1).performClick()
        view.clearList()
        rows.getChildAt(1).performClick()

        assertEquals(listOf(1 to "Benin"), clicks)
    }

    @Test
    fun sideBarLetterScrollsToTheFirstCountryOfThatLetter() {
        // upper-case initials, as the app's picker builds them
        val list = ArrayList<CountryAdapter.Country>()
        for (letter in 'A'..'Z') for (i in 1..3) list += country("$letter$i", "$letter", "$letter$i")
        val view = pickerWith(list)
        view.setIsLoweCase(false)
        layout(view, 300, 260)
        val bar = view.findViewById<DLSideBar>(R.id.sb_index)
        val slot = bar.height / 26f

        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, slot * 10.5f, 0)) // "K"
        layout(view, 300, 260)

        val manager = view.findViewById<RecyclerView>(R.id.lv_area).layoutManager as LinearLayoutManager
        // "K1" is item 30; scrolling down brings it in at the bottom
        assertEquals(30, manager.findLastCompletelyVisibleItemPosition())
    }
}

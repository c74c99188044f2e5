/*
 * Builds a vertical country picker: an optional search layout and a list layout holding a
 * RecyclerView and a side letter bar are inflated and stacked, and a CountryAdapter fills the
 * list. Nothing is inflated until inflateViews or setViewIds is called. setList sorts the
 * countries and then hands the same list object to the adapter, so this view and the adapter share
 * it. Touching a letter on the side bar scrolls to the first country in that letter's section.
 */
package com.veltanix.choosecountrylibrary

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Collections

class ChooseCountryView : LinearLayout {
    private var recyclerView: RecyclerView? = null
    private var countries: ArrayList<CountryAdapter.Country>? = null
    /**
     * These defaults apply only when inflateViews is called directly, because setViewIds
     * overwrites all three ids.
     */
    private var searchViewId: Int? = R.layout.seach_view
    private var recyclerParentViewId: Int? = R.layout.recycler_parent_view
    private val adapter: CountryAdapter = CountryAdapter()
    private var itemLayoutId: Int? = R.layout.litem_recycelrview
    private var lowerCase = true


    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    init {
        orientation = VERTICAL
    }

    fun setIsLoweCase(isLowerCase: Boolean) {
        lowerCase = isLowerCase
    }

    /**
     * Both layouts are inflated with no parent, so their roots get LinearLayout's default layout
     * params when added. bindViews runs before the list layout is added, so the adapter and letter
     * listener are attached first.
     */
    fun inflateViews() {

        val searchView =
                searchViewId?.let { LayoutInflater.from(context).inflate(searchViewId!!, null, false) }
        if (searchView != null) {
            addView(searchView)
        }
        val recyclerParentView =
                recyclerParentViewId?.let { LayoutInflater.from(context).inflate(recyclerParentViewId!!, null, false) }
        bindViews(recyclerParentView)
        if (recyclerParentView != null) {
            addView(recyclerParentView)
        }


    }

    /**
     * With no arguments, both the search and list ids become null, so nothing is added and no
     * RecyclerView is bound.
     */
    fun setViewIds(
            searchViewId: Int? = null,
            recyclerParentViewId: Int? = null,
            itemLayoutId: Int? = R.layout.litem_recycelrview
    ) {
        this.searchViewId = searchViewId
        this.recyclerParentViewId = recyclerParentViewId
        this.itemLayoutId = itemLayoutId
        inflateViews()
    }

    private fun bindViews(view: View?) {
        // The list layout may hold a RecyclerView with id lv_area and a DLSideBar with id
        // sb_index. If either is absent, that part is skipped.
        recyclerView = view?.findViewById(R.id.lv_area) as RecyclerView?

        //右侧栏
        var sideBar: DLSideBar? = null
        if (view != null) {
            sideBar = view.findViewById(R.id.sb_index) as DLSideBar?

        }
        sideBar.let {
            sideBar?.setOnTouchingLetterChangedListener(sideBarListener)
        }
        // itemLayoutId must be non-null here or this throws. It is set before the adapter is
        // attached, so that holder creation can inflate rows.
        adapter.setItemLayoutId(itemLayoutId!!)
        if (recyclerView != null)
            recyclerView?.adapter = adapter
    }

    private val sideBarListener = object :  DLSideBar.OnLetterChangedListener{
        /**
         * 右侧字母监听
         */
        override fun onLetterChanged(letter: String?) {
            // Worked case: with lowerCase true, touching "B" scrolls to the first country whose
            // firstStr is exactly "b". If no country matches, the list stays where it is.
            if (countries != null && countries!!.size > 0) {
                for (i in countries!!.indices) {
                    val firstStr = countries!![i].firstStr
                    // The letter is case-converted to match firstStr, and only the first matching
                    // country is used. letter must be non-null whenever the list is non-empty.
                    if (firstStr == if (lowerCase) letter!!.lowercase() else letter!!.uppercase()) {
                        recyclerView?.scrollToPosition(i)
                        break
                    }
                }
            }
        }

    }

    fun setListener(listener: CountryAdapter.OnItemClickListener2) {
        adapter.setListener(listener)
    }

    /**
     * The sort must come first, because the adapter marks a section start wherever firstStr
     * differs from the previous item.
     */
    fun setList(bean: ArrayList<CountryAdapter.Country>) {
        countries = bean
        Collections.sort(countries, CountryAdapter.Country.PinyinComparator())
        adapter.setCountries(bean)
    }


    /**
     * Clearing the shared list also empties the adapter, and the notify refreshes the rows. This
     * does nothing if no list was set.
     */
    fun clearList() {
        if (countries != null && !countries!!.isEmpty()) {
            countries!!.clear()
            adapter.notifyDataSetChanged()
        }
    }
}

/*
 * Builds and shows a month calendar as six rows of seven day cells in a RecyclerView, one row per
 * adapter item. setMonthData must run first. It fills days with the month's dates plus padding
 * from the previous and next months, splits them into weeks and refreshes the list. Binding a row
 * sets its labels, clickability and colors from each DayBean, and may select a cell and report its
 * date to the DateSelectListener. Clicks go through highlightDay and selectView, which keep
 * selectedViews so the cell selected last can be restored when another is chosen.
 */
package com.zalsator.blueshark.ui.history

import android.annotation.SuppressLint
import android.graphics.Color
import android.icu.util.Calendar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.model.DayStatus
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger
import java.util.Date

class CarHistoryMonthAdapter : RecyclerView.Adapter<CarHistoryMonthAdapter.MonthViewHolder>() {
    /**
     * Type codes stored in DayBean.type. Only currentType beans get status-based styling and can
     * be selected by a click.
     */
    private val previousType = 0
    private val nextType = 1
    private val currentType = 2
    private val logTag = "CarHistoryMonthAdapter"
    /**
     * Receives every selection, from clicks and also from binding the today cell or a selected
     * cell. While it is null, selections are not reported.
     */
    private var listener: DateSelectListener? = null

    interface DateSelectListener {
        fun onDateSelected(timestamp: Long, dateText: String)
    }

    fun setListener(listener: DateSelectListener) {
        this.listener = listener
    }

    private var monthTime: Long = 0
    /**
     * Holds the last millisecond of the current day, so any timestamp within today compares as not
     * after it.
     */
    private var today: Long = 0
    private var todayText: String? = null
    private var hasSelection: Boolean = false
    /**
     * This is the list the RecyclerView shows: getItemCount is its size, and each adapter position
     * indexes one inner list of seven beans.
     */
    private var weeks = ArrayList<ArrayList<DayBean>>()
    /**
     * Earliest allowed timestamp. Days before it are never made clickable.
     */
    private var minTime: Long = 0
    /**
     * Set when a generated day equals the timestamp parsed from the day argument; buildWeekLabels
     * then draws only that day as selected.
     */
    private var selectedFound = false
    private var selectedTime: Long = 0

    @SuppressLint("NewApi")
    fun setMonthData(
        min: Long,
        month: Long,
        day: String,
        statusList: ArrayList<DayStatus?>?
    ) {
        // The whole rebuild holds the adapter's lock, so two calls to setMonthData do not
        // interleave their changes to days and weeks.
        synchronized(this) {
            this.minTime = min
            this.today = getTodayEnd()
            todayText = TrustTools.getTime(this.today)
            selectedFound = false
            monthTime = month
            hasSelection = false
            weeks = ArrayList()
            days.clear()
            // These are midnight of the 1st and midnight of the last day of the month that
            // contains month. For example, any time in February of a leap year gives the 1st and
            // the 29th.
            val startTimestamp = getMonthEdgeTime(month)
            val endTimestamp = getMonthEdgeTime(month, false)
            // Both edges are midnights, so the span is rounded to whole DAY_TIME steps, as a
            // daylight saving day may be shorter or longer; for example 30 steps between the 1st
            // and the 31st give 31 days.
            val totalDays = Math.round((endTimestamp - startTimestamp).toDouble() / BsConstants.DAY_TIME) + 1
            // The exact match below needs this value to equal one of the generated midnights.
            selectedTime = TrustTools.getTime(day)

            for (i in 0 until totalDays) {
                // Each date is made by adding i calendar days to the first midnight, so every date
                // stays at local midnight.
                val currentTimestamp = Calendar.getInstance().apply {
                    timeInMillis = startTimestamp
                    add(Calendar.DAY_OF_MONTH, i.toInt())
                }.timeInMillis
                // statusList is indexed by day of month minus one. Days past its end, or all days
                // when it is null, get no status.
                if (statusList != null && i.toInt() <= statusList.size - 1) {
                    days.add(DayBean(currentTimestamp, currentType, statusList[i.toInt()]))
                } else {
                    days.add(DayBean(currentTimestamp, currentType, null))
                }
                if (selectedTime == currentTimestamp) {
                    selectedFound = true
                    days[days.size - 1].isSelected = true
                }
            }

            // The month's last day is marked too. buildWeekLabels shows it as selected only when
            // no day matched selectedTime, because selectedFound is false then.
            days[days.size - 1].isSelected = true
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startTimestamp
            // Converts Calendar's Sunday=1..Saturday=7 to a Monday-first index 1..7. For example,
            // a month starting on Wednesday (4) gives (4 + 5) % 7 + 1 = 3, so two days of the
            // previous month pad the first row.
            val weekIndex = (calendar[Calendar.DAY_OF_WEEK] + 5) % 7 + 1
            FileLogger.logDebugTagged(logTag,"上月:weekIndex $weekIndex")
            val previousMonthDays = ArrayList<DayBean>()
            for (i in 1 until weekIndex) {
                // Steps back whole DAY_TIME units from the 1st, so this list is built newest first
                // and is reversed before it is put in front.
                val previousTimestamp = startTimestamp - i * BsConstants.DAY_TIME
                previousMonthDays.add(DayBean(previousTimestamp, previousType, null))
                FileLogger.logDebugTagged(logTag,"上个月日期: " + TrustTools.getTime(previousTimestamp) + "  type:" + previousType)
            }

            previousMonthDays.reverse()
            days.addAll(0, previousMonthDays)
            val nextMonthDays = ArrayList<DayBean>()
            // Fill the grid up to six weeks of seven days
            val remainingDays = 42 - days.size
            // At most 6 + 31 = 37 days are already present, so at least five next-month days are
            // added. For a 28-day month starting on Monday, 14 are added.
            for (i in 1..remainingDays) {
                val nextTimestamp = endTimestamp + i * BsConstants.DAY_TIME
                nextMonthDays.add(DayBean(nextTimestamp, nextType, null))
                FileLogger.logDebugTagged(logTag,"下个月日期: " + TrustTools.getTime(nextTimestamp) + "  type:" + nextType)
            }
            days.addAll(nextMonthDays)

            // Splits the 42 beans into six lists of seven. Because 42 is a multiple of seven, no
            // partial week is left over, so getItemCount is 6 after every call.
            weeks = ArrayList()
            var weekBeans = ArrayList<DayBean>()
            var dayOfWeek = 0
            for (index in 0 until days.size) {
                weekBeans.add(days[index])
                if (dayOfWeek == 6) {
                    weeks.add(weekBeans)
                    weekBeans = ArrayList()
                    dayOfWeek = 0
                } else {
                    dayOfWeek++
                }
            }
            for (week in weeks) {
                FileLogger.logDebugTagged(logTag,"月总和 " + Gson().toJson(week))
            }
            // Rebinds every row, which also reruns the today and selection handling in
            // buildWeekLabels.
            notifyDataSetChanged()
        }

    }

    @SuppressLint("NewApi")
    fun getMonthEdgeTime(timestamp: Long, start: Boolean=true): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        calendar[Calendar.DAY_OF_MONTH] = 1
        if (!start) {
            calendar.add(Calendar.MONTH, 1)
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * time, type and status are fixed at construction. isToday, isHight and isClickable are filled
     * in during binding, and isSelected is set by setMonthData.
     */
    class DayBean(
        val time: Long,
        val type: Int,
        val status: DayStatus?,
        var isToday: Boolean = false,
        var isHight: Boolean = false,
        var isClickable: Boolean = false,
        var isSelected: Boolean = false
    )

    /**
     * Only text is read from outside; bindWeek copies it into the matching cell.
     */
    class WeekTextBean(
         day : String,
         type : Int,
         time: Long
    ) {
        val text: String = day
        private val time: Long = time
    }

    /**
     * Holds the seven day cells of one row, in Monday-first order matching the week list, plus the
     * title layout.
     */
    class MonthViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val day1: TextView? = v.findViewById(R.id.item_month_1)
        val day2: TextView? = v.findViewById(R.id.item_month_2)
        val day3: TextView? = v.findViewById(R.id.item_month_3)
        val day4: TextView? = v.findViewById(R.id.item_month_4)
        val day5: TextView? = v.findViewById(R.id.item_month_5)
        val day6: TextView? = v.findViewById(R.id.item_month_6)
        val day7: TextView? = v.findViewById(R.id.item_month_7)
        val titleLayout: LinearLayout? = v.findViewById(R.id.item_month_title_layout)
    }

    private var days = ArrayList<DayBean>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_month_layout, parent, false)
        val holder = MonthViewHolder(view)
        // One listener is shared by all seven cells. It reads the holder's adapter position at
        // click time, so a recycled holder reports the row it currently shows.
        val clickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = v as TextView
                FileLogger.logDebug("点击月 " + holder.adapterPosition)
                if (holder.adapterPosition != RecyclerView.NO_POSITION) this@CarHistoryMonthAdapter.highlightDay(view, holder.adapterPosition)
            }
        }

        listOf(holder.day1, holder.day2, holder.day3, holder.day4, holder.day5, holder.day6, holder.day7)
            .forEach { it?.setOnClickListener(clickListener) }

        return holder

    }

    /**
     * Maps the clicked view's id to its column in the row's week. Only days of the shown month are
     * highlighted and reported; padding days are ignored.
     */
    private fun highlightDay(view: TextView, position: Int) {
        val week = weeks[position]
        val dayBean: DayBean? = when (view.id) {
            R.id.item_month_1 -> week[0]
            R.id.item_month_2 -> week[1]
            R.id.item_month_3 -> week[2]
            R.id.item_month_4 -> week[3]
            R.id.item_month_5 -> week[4]
            R.id.item_month_6 -> week[5]
            R.id.item_month_7 -> week[6]
            else -> null
        }
        if (dayBean != null && dayBean.type == currentType) {
            selectView(view, Color.parseColor(highlightColor), R.drawable.red_bg, position)
            listener?.onDateSelected(dayBean.time, TrustTools.getTime(dayBean.time))
        }
    }


    /**
     * After selectView returns, this holds one cell: the one marked last, together with its row
     * position.
     */
    private val selectedViews = ArrayList<SelectedCell>()

    class SelectedCell(val textView: TextView,val position: Int)

    // Restores the previously selected cell before marking the new one
    private fun selectView(view: TextView, color: Int, backgroundDrawable: Int, position: Int) {
        if (selectedViews.isEmpty()) {
            selectedViews.add(SelectedCell(view, position))
        } else {
            // Each stored cell is restored using the bean at its row and column. Its text color
            // follows its status state, and its background goes back to the plain one. Rows that
            // no longer exist in weeks are skipped.
            for (it in selectedViews) {
                val viewIndex = indexOfView(it.textView)
                if (it.position < weeks.size){
                    val dayBean = weeks[it.position][viewIndex]
                    if (dayBean != null) {
                        val dayStatus = dayBean.status
                        if (dayStatus != null) {
                            if (dayStatus.state == 0L) {
                                it.textView.setTextColor(Color.parseColor(normalColor))
                            } else {
                                it.textView.setTextColor(Color.parseColor(highlightColor))
                            }
                        } else {
                            it.textView.setTextColor(Color.parseColor(normalColor))
                        }
                        it.textView.setBackgroundResource(R.drawable.history_week_radio_bg)
                    }else{
                        it.textView.setTextColor(Color.parseColor(normalColor))
                        it.textView.setBackgroundResource(R.drawable.history_week_radio_bg)
                    }
                }

            }
            // The new cell replaces the old one, so the next selection restores only this one.
            selectedViews.clear()
            selectedViews.add(SelectedCell(view, position))
        }
        view.setBackgroundResource(backgroundDrawable)
        view.setTextColor(color)


    }

    override fun getItemCount(): Int {
        return weeks.size
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        bindWeek(holder, position)
    }

    fun bindWeek(holder: MonthViewHolder, position: Int) {
        val weekBeans = weeks[position]
        // Only the first row shows the title layout.
        if (0 == position) {
            holder.titleLayout?.visibility = View.VISIBLE
        }
        val labelList = ArrayList<WeekTextBean>()
        // All seven cells are required here; if any of them is missing from the layout, the
        // non-null assertion throws at bind time.
        val views =
            arrayListOf(holder.day1!!, holder.day2!!, holder.day3!!, holder.day4!!, holder.day5!!, holder.day6!!, holder.day7!!)
        buildWeekLabels(weekBeans, views, labelList, position)

        // labelList has one entry per bean, seven in all, in the same order as views.
        for ((index, tx) in views.withIndex()) {
            tx.text = labelList[index].text
        }

    }

    private fun buildWeekLabels(
        weekBeans: ArrayList<DayBean>,
        textViews: ArrayList<TextView>,
        labelList: ArrayList<WeekTextBean>,
        position: Int
    ): ArrayList<WeekTextBean> {
        for ((index, monthBean) in weekBeans.withIndex()) {
            if (currentType == monthBean.type) {
                val dayStatus: DayStatus? = monthBean.status
                if (dayStatus != null) {
                    // With a status, a day is clickable from minTime on, even after today. It is
                    // highlighted when its state is not zero.
                    monthBean.isClickable = minTime <= monthBean.time
                    monthBean.isHight = dayStatus.state != 0L
                } else {
                    // Without a status, a day is clickable only between minTime and the end of
                    // today. For example, with today ending at 23:59:59.999, tomorrow's midnight
                    // is past it and so is not clickable.
                    monthBean.isClickable = (today < monthBean.time || minTime > monthBean.time) != true
                }
                // Today is found by comparing formatted text, not timestamps.
                monthBean.isToday = (todayText == TrustTools.getTime(monthBean.time))
            }


            // The today cell is selected and reported each time its row is bound. It is labelled
            // with a string resource instead of its day number.
            val str = if (monthBean.isToday) {

                selectView(textViews[index], getBsColor(R.color.colorWhiteGay), R.drawable.hirstory_week_bg, position)
                listener?.onDateSelected(monthBean.time, TrustTools.getTime(monthBean.time))

                getBsString(R.string.car_history_today_tx)
            } else {
                TrustTools.getTime(Date(monthBean.time), "d")

            }

            labelList.add(WeekTextBean(str, monthBean.type, monthBean.time))
            // Padding days keep isClickable false, since only currentType beans set it.
            textViews[index].isClickable = monthBean.isClickable
            textViews[index].setTextColor(Color.parseColor(if (monthBean.isHight) highlightColor else normalColor))
            // This runs after the today branch. On the same row, a selected day therefore replaces
            // today in selectedViews and is reported after it.
            if (monthBean.isSelected) {
                if (!selectedFound || monthBean.time == selectedTime) {
                    selectView(textViews[index], getBsColor(R.color.colorWhiteGay), R.drawable.red_bg, position)
                    listener?.onDateSelected(monthBean.time, TrustTools.getTime(monthBean.time))
                }
            }

        }
        return labelList
    }

    /**
     * Returns the column of a cell by its id, in the same order as highlightDay. Unknown ids give
     * -1.
     */
    private fun indexOfView(v: View):Int{
        return when(v.id){
            R.id.item_month_1 -> { 0}
            R.id.item_month_2 -> { 1}
            R.id.item_month_3 -> { 2}
            R.id.item_month_4 -> { 3}
            R.id.item_month_5 -> { 4}
            R.id.item_month_6 -> { 5}
            R.id.item_month_7 -> { 6}
            else -> {
                -1
            }
        }

    }


    @SuppressLint("NewApi")
    private fun getTodayEnd(): Long {
        val now = System.currentTimeMillis()
        // The current time is set back to local midnight of the current day. The result is
        // start + DAY_TIME - 1, the last millisecond of that day.
        val startOfDay: Long = Calendar.getInstance().apply {
            timeInMillis = now
            this[Calendar.HOUR_OF_DAY] = 0
            this[Calendar.MINUTE] = 0
            this[Calendar.SECOND] = 0
            this[Calendar.MILLISECOND] = 0
        }.timeInMillis
        return startOfDay + BsConstants.DAY_TIME - 1
    }

    companion object {
        /**
         * Used for the text color of every day cell and for restored cells. Highlighted and normal
         * days both get whichever of these two is chosen.
         */
        private const val highlightColor = "#ffffff"
        private const val normalColor = "#ffffff"
    }
}

/*
 * Shows seven day buttons, Monday to Sunday, for the week that contains a given timestamp, and
 * keeps exactly one of them highlighted. setCurrentWeek works out the Monday, builds each day's
 * label and its "yyyy-MM-dd" string, and records whether the requested day falls inside that week.
 * Binding highlights that day, or Monday when it is outside the week. Taps and the highlight
 * applied during binding both go through selectWeekView, which resets the previous highlight and
 * notifies the listener with the day's time and date string.
 */
package com.zalsator.blueshark.ui.history

import android.annotation.SuppressLint
import android.graphics.Color
import android.icu.util.Calendar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.bean.BsHistoryItemWeelBean
import com.veltanix.demo.basis.trust.TrustTools
import java.text.SimpleDateFormat
import java.util.Locale

class WeekAdapter : RecyclerView.Adapter<WeekAdapter.WeekViewHolder>() {
    private var weekListener:OnWeekSelectedListener?=null
    /**
     * Decides which row binding highlights: the matched day when true, position 0 when false.
     */
    private var hasSelectedDay=false
    private val weekItems=ArrayList<BsHistoryItemWeelBean>()
    class WeekViewHolder constructor(v: View) : RecyclerView.ViewHolder(v) {
        val weekButton:TextView?=v.findViewById(R.id.item_week_btn)
    }
    interface OnWeekSelectedListener {
        fun onWeekSelected(time:Long,week:String)
    }
    fun setListener(listener: OnWeekSelectedListener) {
        weekListener = listener
    }
    //选中的view
    private val selectedViews=ArrayList<TextView>()
    //传入日期
    private var selectedDay=""
    /**
     * selectedDay starts as the passed date string and is replaced by the matching week name when
     * one of the seven dates equals it. Otherwise it keeps the date string, which no week name
     * matches.
     */
    @SuppressLint("NewApi")
    fun setCurrentWeek(weekDay:Long, day:String) {
        weekList=ArrayList()
        weekItems.clear()
        hasSelectedDay=false
        //获取当前的Calender
        val calendar= Calendar.getInstance(Locale.CHINA)
        // With Monday as the first day, setting DAY_OF_WEEK to MONDAY moves back within the same
        // week, so a Sunday input goes back six days rather than forward one.
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.timeInMillis = weekDay
        //设置成设置一周的第一天
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        // Only the day changes here, so this Monday keeps the hour and minute of weekDay.
        val time=calendar.timeInMillis
        val simpleDateFormat= SimpleDateFormat("MM/dd")
        val dayFormat= SimpleDateFormat("yyyy-MM-dd")
        today =dayFormat.format(System.currentTimeMillis())
        selectedDay=day
        for (i in 0..6) {
            // i=0 gives Monday and i=6 gives Sunday, each one DAY_TIME after the previous day.
            val longTime=time+i*BsConstants.DAY_TIME
            weekItems.add(BsHistoryItemWeelBean(longTime, BsConstants.WEEK_NAMES[i],simpleDateFormat.format(longTime)))
            val timeStr=dayFormat.format(longTime)
            // If day equals the Wednesday string, then i=2 matches and selectedDay becomes
            // WEEK_NAMES[2].
            if (selectedDay==timeStr) {
                hasSelectedDay=true
                selectedDay=BsConstants.WEEK_NAMES[i]
            }
            //拿到设置的日期
            weekList.add(timeStr)
        }
        notifyDataSetChanged()
    }
    private var weekList=ArrayList<String>()
    private var today=""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekViewHolder {
        // The parent width is split evenly, so a 700 px parent with 7 items gives 100 px per item.
        val itemWidth = parent.measuredWidth / itemCount
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_week_layout, parent, false)
        val layoutParams : ViewGroup.LayoutParams? = itemView.layoutParams
        layoutParams?.let {
            it.width = itemWidth
            itemView.layoutParams = it
        }
        val holder = WeekViewHolder(itemView)
        holder.weekButton?.setOnClickListener {
            // The position is checked at click time so that weekList is never indexed with
            // NO_POSITION.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) selectWeekView(it as TextView,Color.parseColor("#ffffff"),R.drawable.red_bg,holder.adapterPosition)
        }
        return holder
    }
    private fun selectWeekView(view:TextView,color:Int,bgRes:Int,pos:Int) {
        // After each call, the list holds only the newly highlighted view. Earlier views are
        // returned to the normal background with white text.
        if (selectedViews.isEmpty()) {
            selectedViews.add(view)
        } else {
            for (selecView in selectedViews) {
                selecView.setBackgroundResource(R.drawable.history_week_radio_bg)
                selecView.setTextColor(Color.parseColor("#ffffff"))
            }
            selectedViews.clear()
            selectedViews.add(view)
        }
        view.setBackgroundResource(bgRes)
        view.setTextColor(color)
        //通知
        weekListener?.onWeekSelected(TrustTools.getTime( weekList[pos]),weekList[pos])
    }
    override fun getItemCount(): Int =weekItems.size
    override fun onBindViewHolder(holder: WeekViewHolder, position: Int) {
        holder.weekButton?.text=weekItems[position].week+" "+"\n "+weekItems[position].date
        // Every time the matching row is bound, it is highlighted again and the listener fires
        // again.
        if (hasSelectedDay) {
            if (selectedDay==weekItems[position].week) {
                selectWeekView(holder.weekButton!!,Color.parseColor("#ffffff"),R.drawable.red_bg,position)
            }
        } else {
            // When the requested day is outside the week, Monday at position 0 is highlighted
            // instead.
            if (position==0) {
                selectWeekView(holder.weekButton!!,Color.parseColor("#ffffff"),R.drawable.red_bg,position)
            }
        }
    }
}

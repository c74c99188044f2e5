/*
 * Data arrives in stages. initData2 sets up the three lists and asks for the vehicle's status.
 * onRideStatus records the bike id and binding time and shows the current month, and each
 * showMonth asks for that month's figures. Choosing a calendar day asks for its week's figures,
 * and choosing a day in the week asks for that day's rides. Month and week figures both return
 * through onTimeLevel, which tells them apart by the period they cover. onRideSummary and
 * onRideTrack are left empty.
 */
package com.zalsator.blueshark.ui.history

import android.content.Intent
import android.icu.util.Calendar
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getHMS
import com.zalsator.blueshark.bsconfig.tool.config.getMileage
import com.zalsator.blueshark.bsconfig.tool.config.getUnitStr
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.module.bean.BsRideReportBean
import com.zalsator.blueshark.mvp.module.bean.BsRideSummaryBean
import com.zalsator.blueshark.mvp.module.bean.BsRideTrackBean
import com.zalsator.blueshark.mvp.module.bean.BsTimeLevelBean
import com.zalsator.blueshark.mvp.presenter.history.HistoryPresenter
import com.zalsator.blueshark.mvp.ride.RideView
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.TrustTools
import java.util.Locale

/**
 * The chosen vehicle's ride history: a month's calendar (the days with rides) and figures, the chosen
 * day's week and its figures, and the rides of the chosen day.
 */
@Route(path = "/activity/RideTrackActivity")
class RideTrackActivity : TrustMVPActivtiy<RideView, HistoryPresenter>(), RideView,
    CarHistoryMonthAdapter.DateSelectListener, WeekAdapter.OnWeekSelectedListener {

    /**
     * Its getMonthEdgeTime gives the bounds used both for requests and for matching replies.
     */
    private val monthAdapter = CarHistoryMonthAdapter()
    private val weekAdapter = WeekAdapter()
    private lateinit var ridesAdapter: StrokeInfoAdapter
    /**
     * Stays -1 until onRideStatus, so showMonth does nothing before then, and nothing at all if
     * loadStatus finds no vehicle.
     */
    private var bikeId = -1L
    /** The binding time (ms): the calendar's first day. */
    private var since = 0L
    /** A time in the month shown. */
    private var month = System.currentTimeMillis()
    /** The chosen day (yyyy-MM-dd) and the day whose week is shown. */
    private var day = TrustTools.getTime(month)
    /**
     * The date text onDateSelected last handled; choosing the same day again is ignored.
     */
    private var weekOf: String? = null

    override fun createPresenter(): HistoryPresenter = HistoryPresenter()

    override fun getLayoutId(): Int = R.layout.activity_ride_track

    override fun initData2(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.ride_track_title)
        setOnClickListeners(findViewById(R.id.title_back_btn), findViewById(R.id.ride_track_prev_btn), findViewById(R.id.ride_track_next_btn))
        monthAdapter.setListener(this)
        weekAdapter.setListener(this)
        ridesAdapter = StrokeInfoAdapter(this).apply {
            setEmptyViewRes(R.layout.ride_track_empty_layout)
            setNoMoreViewRes(R.layout.ride_track_end_layout)
        }
        findViewById<RecyclerView>(R.id.ride_track_month_rv).adapter = monthAdapter
        findViewById<RecyclerView>(R.id.ride_track_week_rv).adapter = weekAdapter
        findViewById<RecyclerView>(R.id.ride_track_rides_rv).adapter = ridesAdapter
        // Starts the chain; every later request waits for onRideStatus.
        presenter.loadStatus()
    }

    override fun initViews() {
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.ride_track_prev_btn -> showMonth(-1)
            R.id.ride_track_next_btn -> showMonth(1)
            else -> finish()
        }
    }

    /**
     * days is not shown here. Only the id and the binding time are kept.
     */
    override fun onRideStatus(bikeId: Long, days: Int, bound: Long) {
        this.bikeId = bikeId
        since = bound
        showMonth(0)
    }

    /** Moves the calendar by [months] and asks for that month's figures. */
    private fun showMonth(months: Int) {
        if (bikeId < 0) return
        // A step of 0, from onRideStatus, only moves month to its edge time. The arrow buttons
        // step by -1 or 1 from that edge, so each step and the request's begin_ts share one
        // reference.
        month = Calendar.getInstance().apply {
            timeInMillis = monthAdapter.getMonthEdgeTime(month)
            add(Calendar.MONTH, months)
        }.timeInMillis
        findViewById<TextView>(R.id.ride_track_month_tv).text = TrustTools.getTime(month, "yyyy-MM")
        // Bounds are sent in seconds. The end is the month's other edge plus one DAY_TIME, and
        // onTimeLevel checks both bounds to recognise the reply.
        presenter.loadTimeLevel(bikeId, monthAdapter.getMonthEdgeTime(month) / 1000, monthEnd() / 1000)
    }

    private fun monthEnd() = monthAdapter.getMonthEdgeTime(month, false) + BsConstants.DAY_TIME

    /** A month's figures fill the calendar, a week's go under the week. */
    override fun onTimeLevel(bean: BsTimeLevelBean?) {
        val data = bean?.getData() ?: return
        // A reply is taken as the month's only if both bounds, turned back into ms, match the
        // month shown now. A late reply for a month the user has already left matches neither
        // branch and is dropped.
        if (data.begin_ts * 1000 == monthAdapter.getMonthEdgeTime(month) && data.end_ts * 1000 == monthEnd()) {
            monthAdapter.setMonthData(since, month, day, data.days)
            findViewById<TextView>(R.id.ride_track_month_stat_tv).text = figures(R.string.ride_track_month_tx, data)
        } else if (data.end_ts * 1000 == data.begin_ts * 1000 + 7 * BsConstants.DAY_TIME) {
            findViewById<TextView>(R.id.ride_track_week_stat_tv).text = figures(R.string.ride_track_week_tx, data)
        }
    }

    /**
     * Fills the text's placeholders in order: mileage, unit, ride count and riding time.
     */
    private fun figures(text: Int, data: BsRideSummaryBean.DataBean) =
        getBsString(text, getMileage(data.miles, true), getUnitStr(), data.count.toString(), getHMS(data.times))

    /** A day chosen in the calendar: its week (Monday on, as the week strip counts) and its figures. */
    override fun onDateSelected(timestamp: Long, dateText: String) {
        // Guarded so a repeated callback for the same day sends no second week request.
        if (weekOf == dateText) return
        weekOf = dateText
        day = dateText
        weekAdapter.setCurrentWeek(timestamp, dateText)
        // With Monday as the first day, setting DAY_OF_WEEK to MONDAY moves back within the chosen
        // day's week. A Sunday therefore maps to the Monday six days before, not the day after.
        // The time of day is kept from timestamp.
        val monday = Calendar.getInstance(Locale.CHINA).apply {
            firstDayOfWeek = Calendar.MONDAY
            timeInMillis = timestamp
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        }.timeInMillis
        // The end is exactly seven DAY_TIME after the start, which is what onTimeLevel tests for a
        // week.
        presenter.loadTimeLevel(bikeId, monday / 1000, (monday + 7 * BsConstants.DAY_TIME) / 1000)
    }

    /** A day chosen in the week: its rides. */
    override fun onWeekSelected(time: Long, week: String) {
        // The chosen day's text becomes day, which the next setMonthData marks in the calendar.
        day = week
        // Asks for one day's rides from time, in seconds.
        presenter.loadRides(bikeId, time / 1000, (time + BsConstants.DAY_TIME) / 1000)
    }

    override fun onRideReport(bean: BsRideReportBean?) {
        // Without data, the list becomes empty and the adapter shows its empty view.
        val rides = bean?.getData()?.rides ?: mutableListOf()
        // Each ride becomes a stroke item keyed by its begin_ts, handed over in a fresh ArrayList.
        ridesAdapter.setStrokeList(ArrayList(rides.map { StrokeInfoAdapter.StrokeItem(it, BsConstants.STROKE_ITEM_TYPE, it.begin_ts) }))
    }

    override fun onRideSummary(bean: BsRideSummaryBean?) {
    }

    override fun onRideTrack(bean: BsRideTrackBean?) {
    }

    /**
     * Errors and messages show as toasts; plain toasts and the wait dialog do nothing here.
     */
    override fun showError(message: String) = showBsToast(message)

    override fun showMessage(message: String?) = showBsToast(message)

    override fun showToast(message: String) {
    }

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

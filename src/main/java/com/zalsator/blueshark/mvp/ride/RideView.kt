/*
 * Callback contract that delivers ride summary, track, report and time-level beans, all nullable,
 * plus a plain ride status.
 */
package com.zalsator.blueshark.mvp.ride

import com.zalsator.blueshark.mvp.module.bean.BsRideReportBean
import com.zalsator.blueshark.mvp.module.bean.BsRideSummaryBean
import com.zalsator.blueshark.mvp.module.bean.BsRideTrackBean
import com.zalsator.blueshark.mvp.module.bean.BsTimeLevelBean
import com.veltanix.demo.basis.base.view.BaseView

interface RideView : BaseView {
    fun onRideSummary(bean: BsRideSummaryBean?)
    fun onRideTrack(bean: BsRideTrackBean?)
    fun onRideReport(bean: BsRideReportBean?)
    fun onTimeLevel(bean: BsTimeLevelBean?)
    /**
     * Unlike the bean callbacks, every argument here is a non-null primitive, so implementers need
     * no null checks.
     */
    fun onRideStatus(bikeId: Long, days: Int, bound: Long)
}

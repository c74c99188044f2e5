/*
 * Turns each of the four ride-data queries into one BsHttpModel.sendRequest call that names the
 * endpoint constant and the bean class for the reply. The result, or an error, goes straight to
 * the caller's ResultCallback. The map goes out unchanged, so callers such as HistoryPresenter
 * must build it complete.
 */
package com.zalsator.blueshark.mvp.module.g

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsRideReportBean
import com.zalsator.blueshark.mvp.module.bean.BsRideSummaryBean
import com.zalsator.blueshark.mvp.module.bean.BsRideTrackBean
import com.zalsator.blueshark.mvp.module.bean.BsTimeLevelBean
import com.veltanix.demo.basis.base.ResultCallback

import java.util.HashMap

/**
 * Each query goes to its own endpoint with the map as its parameters (bike_id, and begin_ts / end_ts in
 * seconds for a period).
 */
class RideDataApiImpl : BsHttpModel(), RideDataApi {

    /**
     * RideTrackActivity sends both month and week periods through this one query and tells the
     * replies apart by their begin_ts and end_ts.
     */
    override fun queryTimeLevel(map: HashMap<String, Any>, callback: ResultCallback<BsTimeLevelBean>) {
        sendRequest(BsConstants.URL_RIDE_TIME_LEVEL, map, BsTimeLevelBean::class.java, callback)
    }

    override fun queryRideSummary(map: HashMap<String, Any>, callback: ResultCallback<BsRideSummaryBean>) {
        sendRequest(BsConstants.URL_RIDE_SUMMARY, map, BsRideSummaryBean::class.java, callback)
    }

    override fun queryRideReport(map: HashMap<String, Any>, callback: ResultCallback<BsRideReportBean>) {
        sendRequest(BsConstants.URL_RIDE_REPORT, map, BsRideReportBean::class.java, callback)
    }

    override fun queryRideTrack(map: HashMap<String, Any>, callback: ResultCallback<BsRideTrackBean>) {
        sendRequest(BsConstants.URL_RIDE_TRACK, map, BsRideTrackBean::class.java, callback)
    }
}

/*
 * Declares the ride-data calls for time levels, ride summaries, ride reports and ride tracks. Each
 * call takes a parameter map and reports a typed bean through a ResultCallback.
 */
package com.zalsator.blueshark.mvp.module.g

import com.zalsator.blueshark.mvp.module.bean.BsRideReportBean
import com.zalsator.blueshark.mvp.module.bean.BsRideSummaryBean
import com.zalsator.blueshark.mvp.module.bean.BsRideTrackBean
import com.zalsator.blueshark.mvp.module.bean.BsTimeLevelBean
import com.veltanix.demo.basis.base.ResultCallback

import java.util.HashMap

interface RideDataApi {

    /**
     * Returns nothing directly. Like the other three calls, its result arrives only through the
     * callback.
     */
    fun queryTimeLevel(map: HashMap<String, Any>, callback: ResultCallback<BsTimeLevelBean>)

    fun queryRideSummary(map: HashMap<String, Any>, callback: ResultCallback<BsRideSummaryBean>)

    fun queryRideReport(map: HashMap<String, Any>, callback: ResultCallback<BsRideReportBean>)

    fun queryRideTrack(map: HashMap<String, Any>, callback: ResultCallback<BsRideTrackBean>)
}

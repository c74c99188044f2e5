package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean
import com.zalsator.blueshark.ui.model.DayStatus

/**
 * A vehicle's rides over a period (begin_ts to end_ts, seconds): their totals, and each day's status from the
 * first day on (state: the day's rides).
 */
class BsTimeLevelBean : HttpBsBaseBean<BsTimeLevelBean.DataBean>() {
    class DataBean : BsRideSummaryBean.DataBean() {
        var begin_ts: Long = 0
        var end_ts: Long = 0
        var days: ArrayList<DayStatus?>? = null
    }
}

package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

/**
 * A period's rides.
 */
class BsRideReportBean : HttpBsBaseBean<BsRideReportBean.DataBean>() {

    class DataBean {
        var rides: MutableList<RidesBean>? = null

        /**
         * One ride: start and end time (begin_ts, end_ts) and places, distance (miles), duration
         * (times) and average speed.
         */
        class RidesBean {
            var begin_ts: Long = 0
            var end_ts: Long = 0
            var begin_pos: String? = null
            var end_pos: String? = null
            var startAddress: String? = null
            var endAddress: String? = null
            var miles: Long = 0
            var times: Int = 0
            var avg_speed: Int = 0
        }
    }
}

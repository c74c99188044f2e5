package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

/**
 * A vehicle's rides in total: distance (miles, metres), riding time (times, seconds) and their number.
 */
class BsRideSummaryBean : HttpBsBaseBean<BsRideSummaryBean.DataBean>() {
    open class DataBean {
        var miles: Long = 0
        var times: Int = 0
        var count: Int = 0
    }
}

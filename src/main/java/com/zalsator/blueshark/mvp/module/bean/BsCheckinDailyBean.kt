package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

/**
 * A daily check-in: the user's check-in days and points after it.
 */
class BsCheckinDailyBean : HttpBsBaseBean<BsCheckinDailyBean.DataBean>() {
    class DataBean {
        var checkin_num: Int = 0
        var points: Int = 0
    }
}

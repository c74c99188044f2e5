package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean

/**
 * The user's vehicles.
 */
class BsGetCarInfoBean : HttpBsBaseBean<BsGetCarInfoBean.DataBean>() {

    class DataBean {
        /**
         * A val so callers can null-check it once; Gson still fills it.
         */
        val bikes: MutableList<CarInfoBean>? = null
    }
}

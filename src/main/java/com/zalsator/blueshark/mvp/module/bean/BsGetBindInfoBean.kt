package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean

/**
 * A bindable vehicle found by its frame number or MAC: the bike and its BLE key.
 */
class BsGetBindInfoBean : HttpBsBaseBean<BsGetBindInfoBean.DataBean>() {

    class DataBean {
        var bind_info: MutableList<BindInfoBean>? = null

        class BindInfoBean {
            var bike_info: CarInfoBean? = null
            var btsign: BsBleSignBean.BtsignBean? = null
        }
    }
}

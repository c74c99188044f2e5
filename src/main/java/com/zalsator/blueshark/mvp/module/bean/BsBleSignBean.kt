/*
 * Holds the reply's data.btsign record, and the bind lookup reply reuses BtsignBean for each
 * vehicle it finds.
 */
package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

/**
 * The vehicle's BLE key (btsign) for one bike.
 */
class BsBleSignBean : HttpBsBaseBean<BsBleSignBean.DataBean>() {

    class DataBean {
        var btsign: BtsignBean? = null
    }

    class BtsignBean {
        var bt_mac: String? = null
        var did: String? = null
        var salt: String? = null
        var sign: String? = null
        var validation: String? = null
    }
}

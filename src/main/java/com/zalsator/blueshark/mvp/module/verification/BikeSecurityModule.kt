/*
 * Sends the bike security change request by forwarding the caller's map to the
 * URL_CHANGE_BIKE_SECURITY endpoint and expecting a plain BsHttpBean result.
 */
package com.zalsator.blueshark.mvp.module.verification

import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.veltanix.demo.basis.base.ResultCallback

class BikeSecurityModule : BsHttpModel() {

    fun changeBikeSecurity(map: HashMap<String, Any>, listener: ResultCallback<BsHttpBean>) {

        val url = TrustAppConfig.URL_CHANGE_BIKE_SECURITY
        sendRequest(url, map, BsHttpBean::class.java, listener)
    }

}

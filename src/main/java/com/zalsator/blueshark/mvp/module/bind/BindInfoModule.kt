/*
 * Implements BindInfoApi on top of the inherited BsHttpModel request helper. Each method picks one
 * TrustAppConfig URL and passes that URL, the caller's parameter map, the matching bean class and
 * the callback to sendRequest. No state is kept between calls, so the methods can be called in any
 * order.
 */
package com.zalsator.blueshark.mvp.module.bind

import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsBleSignBean
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateBindStatusBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateCarInfoBean
import com.veltanix.demo.basis.base.ResultCallback

class BindInfoModule : BsHttpModel(), BindInfoApi {
    override fun getBindInfo(map: HashMap<String, Any>?, resultInterface: ResultCallback<BsGetBindInfoBean>) {
        val url = TrustAppConfig.URL_GET_BIND_INFO
        // map!! throws NullPointerException before any request is sent if the caller passes null,
        // even though the interface allows null. The other three methods behave the same way.
        this.sendRequest(url, map!!, BsGetBindInfoBean::class.java, resultInterface)
    }

    override fun getBleSign(map: HashMap<String, Any>?, resultInterface: ResultCallback<BsBleSignBean>) {
        val url = TrustAppConfig.URL_GET_BLE_SIGN
        this.sendRequest(url, map!!, BsBleSignBean::class.java, resultInterface)
    }

    override fun updateBindStatus(map: HashMap<String, Any>?, resultInterface: ResultCallback<BsUpdateBindStatusBean>) {
        val url = TrustAppConfig.URL_UPDATE_BIND_INRO
        this.sendRequest(url, map!!, BsUpdateBindStatusBean::class.java, resultInterface)
    }

    override fun updateCarInfo(map: HashMap<String, Any>?, resultInterface: ResultCallback<BsUpdateCarInfoBean>) {
        val url = TrustAppConfig.URL_UPDATE_CAR_INFO
        this.sendRequest(url, map!!, BsUpdateCarInfoBean::class.java, resultInterface)
    }
}

/*
 * Implements VerificationApi by routing each call through the inherited sendRequest. Each call
 * uses an endpoint constant imported directly from TrustAppConfig and the bean class that matches
 * the callback. Nothing is checked or kept locally, so the map's contents are the caller's
 * responsibility.
 */
package com.zalsator.blueshark.mvp.module.verification

import com.zalsator.blueshark.bsconfig.TrustAppConfig.URL_CHECK_SMSVC
import com.zalsator.blueshark.bsconfig.TrustAppConfig.URL_SEND_SMSV
import com.zalsator.blueshark.bsconfig.TrustAppConfig.URL_UNBIND_CAR
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.veltanix.demo.basis.base.ResultCallback

class VerificationModule : BsHttpModel(), VerificationApi {

    override fun sendSms( map: HashMap<String, Any>,  result: ResultCallback<BsGetSmsBean>) {

        val url = URL_SEND_SMSV
        this.sendRequest(url, map, BsGetSmsBean::class.java, result)

    }

    override fun checkSmsCode(map: HashMap<String, Any>, result: ResultCallback<BsCheckSmsvcBean>) {
        val url = URL_CHECK_SMSVC
        this.sendRequest(url, map, BsCheckSmsvcBean::class.java, result)
    }

    override fun unbindCar(map: HashMap<String, Any>, result: ResultCallback<BsHttpBean>) {
        val url = URL_UNBIND_CAR
        // unbindCar expects the generic BsHttpBean rather than a dedicated bean, as
        // BikeSecurityModule does.
        this.sendRequest(url, map, BsHttpBean::class.java, result)
    }

}

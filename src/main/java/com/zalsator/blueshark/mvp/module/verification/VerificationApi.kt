/*
 * Declares the calls to send an SMS code, check it and unbind a car. Unlike BindInfoApi, each call
 * takes a non-null parameter map and a callback typed to its response bean.
 */
package com.zalsator.blueshark.mvp.module.verification

import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.veltanix.demo.basis.base.ResultCallback

interface VerificationApi {
    /**
     * 发送验证码
     */
    fun sendSms( map: HashMap<String, Any>,  result: ResultCallback<BsGetSmsBean>)

    /**
     * 验证验证码的有效性
     */
    fun checkSmsCode(map: HashMap<String, Any>, result: ResultCallback<BsCheckSmsvcBean>)

    /**
     * 解除绑定的车辆
     */
    fun unbindCar(map: HashMap<String, Any>, result: ResultCallback<BsHttpBean>)
}

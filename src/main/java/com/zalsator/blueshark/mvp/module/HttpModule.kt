/*
 * Declares header-map-driven requests whose results arrive through ResultCallback; two report a
 * generic BsHttpBean and two report typed beans.
 */
package com.zalsator.blueshark.mvp.module

import com.zalsator.blueshark.mvp.module.bean.BsAlertBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

interface HttpModule {
    fun postHttpRequest(head: HashMap<String, Any>,  resultInterface: ResultCallback<BsHttpBean>)

    /**
     * 查询车辆信息
     */
    fun getCarInfo(head: HashMap<String, Any>, resultInterface: ResultCallback<BsGetCarInfoBean>)

    /**
     * BsAlertBean is the same type AlertModule.putAlertBean stores, so a fetched alert can be
     * handed to it unchanged.
     */
    fun getAlertBean(head: HashMap<String, Any>, resultInterface: ResultCallback<BsAlertBean>)

    fun getHttpRequest(hashMap: HashMap<String, Any>,  resultInterface: ResultCallback<BsHttpBean>)
}

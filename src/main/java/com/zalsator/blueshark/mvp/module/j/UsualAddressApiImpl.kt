/*
 * Implements UsualAddressApi on top of BsHttpModel. Every method ends in the inherited sendRequest
 * with a BsConstants URL, a parameter map, the bean class matching the callback, and the callback
 * itself. The four address methods pass the caller's map through unchanged.
 * sendPositionToNavigation builds its own map from a BsBleNavigationBean.
 */
package com.zalsator.blueshark.mvp.module.j

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsBleNavigationBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsUsualBean
import com.veltanix.demo.basis.base.ResultCallback

import java.util.HashMap

class UsualAddressApiImpl : BsHttpModel(), UsualAddressApi {

    override fun queryUsualAddresses(map: HashMap<String, Any>, callback: ResultCallback<BsUsualBean>) {
        sendRequest(BsConstants.URL_USUAL_ADDRESS_SELECT, map, BsUsualBean::class.java, callback)
    }

    override fun addUsualAddress(map: HashMap<String, Any>, callback: ResultCallback<BsHttpBean>) {
        sendRequest(BsConstants.URL_USUAL_ADDRESS_ADD, map, BsHttpBean::class.java, callback)
    }

    override fun modifyUsualAddress(map: HashMap<String, Any>, callback: ResultCallback<BsHttpBean>) {
        sendRequest(BsConstants.URL_USUAL_ADDRESS_MODIFY, map, BsHttpBean::class.java, callback)
    }

    override fun deleteUsualAddress(map: HashMap<String, Any>, callback: ResultCallback<BsHttpBean>) {
        sendRequest(BsConstants.URL_USUAL_ADDRESS_DELETE, map, BsHttpBean::class.java, callback)
    }

    /**
     * Renames bean fields to request keys (lng to endLng, lat to endLat, type to preference, time
     * to useTime, distance to miles) and adds BsConstants.bid under "bid".
     */
    override fun sendPositionToNavigation(bsBleNavigationBean: BsBleNavigationBean, callback: ResultCallback<BsHttpBean>) {
        val map = HashMap<String, Any>()
        map["bid"] = BsConstants.bid
        map["endLng"] = bsBleNavigationBean.lng
        map["endLat"] = bsBleNavigationBean.lat
        // The map holds non-null Any values, so a null des is replaced with an empty string.
        map["des"] = bsBleNavigationBean.des ?: ""
        map["preference"] = bsBleNavigationBean.type
        map["useTime"] = bsBleNavigationBean.time
        map["miles"] = bsBleNavigationBean.distance
        sendRequest(BsConstants.URL_SEND_POSITION_TO_NAVIGATION, map, BsHttpBean::class.java, callback)
    }
}

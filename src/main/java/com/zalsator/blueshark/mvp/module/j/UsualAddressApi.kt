/*
 * Declares the usual-address operations. Query, add, modify and delete each take a parameter map,
 * while sending a navigation position takes a BsBleNavigationBean. Query results come back as
 * BsUsualBean; all other calls report a BsHttpBean.
 */
package com.zalsator.blueshark.mvp.module.j

import com.zalsator.blueshark.mvp.module.bean.BsBleNavigationBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsUsualBean
import com.veltanix.demo.basis.base.ResultCallback

import java.util.HashMap

interface UsualAddressApi {

    fun queryUsualAddresses(map: HashMap<String, Any>, callback: ResultCallback<BsUsualBean>)

    fun addUsualAddress(map: HashMap<String, Any>, callback: ResultCallback<BsHttpBean>)

    fun modifyUsualAddress(map: HashMap<String, Any>, callback: ResultCallback<BsHttpBean>)

    fun deleteUsualAddress(map: HashMap<String, Any>, callback: ResultCallback<BsHttpBean>)

    /**
     * Takes a bean rather than a map; UsualAddressApiImpl builds the request map from it.
     */
    fun sendPositionToNavigation(bsBleNavigationBean: BsBleNavigationBean, callback: ResultCallback<BsHttpBean>)

}

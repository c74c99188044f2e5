/*
 * Sends the given map to URL_UPDATE_PROFILE through the inherited sendRequest, with BsHttpBean as
 * the response class. UserActionImpl.updateUserInfo targets the same constant but expects
 * BsEditUserInfoBean.
 */
package com.zalsator.blueshark.mvp.module.user

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.veltanix.demo.basis.base.ResultCallback

class ProfileUpdaterImpl:BsHttpModel(),ProfileUpdater {
    override fun updateProfile(map: java.util.HashMap<String, Any>, listener: ResultCallback<BsHttpBean>) {
        val url = BsConstants.URL_UPDATE_PROFILE
        sendRequest(
            url=url,
            paramsMap=map,
            clazz =BsHttpBean::class.java,
            callback =listener
        )
    }
}

/*
 * Declares user lookups for the push id, user info, car info and extended user data. Each sends a
 * parameter map and receives its typed bean through a ResultCallback.
 */
package com.zalsator.blueshark.mvp.module.h

import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsPushIdBean
import com.zalsator.blueshark.mvp.module.bean.BsUserExtBean
import com.veltanix.demo.basis.base.ResultCallback

import java.util.HashMap

interface UserApi {

    fun queryPushId(map: HashMap<String, Any>, callback: ResultCallback<BsPushIdBean>)

    fun queryUserInfo(map: HashMap<String, Any>, callback: ResultCallback<BsGetUserInfoBean>)

    /**
     * Uses the same map-and-callback shape as the other lookups; only the bean type differs.
     */
    fun queryCarInfo(map: HashMap<String, Any>, callback: ResultCallback<BsGetCarInfoBean>)

    fun queryUserExt(map: HashMap<String, Any>, callback: ResultCallback<BsUserExtBean>)

}

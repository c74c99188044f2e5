/*
 * Declares the login-side calls: logging in, checking whether a user is registered, and fetching a
 * user key, a user threshold and a register key. Each takes a parameter map and delivers its typed
 * bean through a ResultCallback.
 */
package com.zalsator.blueshark.mvp.module.i

import com.zalsator.blueshark.mvp.module.bean.BsCheckUserRegisterBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsLoginBean
import com.zalsator.blueshark.mvp.module.bean.BsUserRegisterKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsUserThressBean
import com.veltanix.demo.basis.base.ResultCallback

import java.util.HashMap

interface LoginApi {

    /**
     * Its result type, BsLoginBean, is also what VerifyApi.loginByCode delivers.
     */
    fun login(map: HashMap<String, Any>, callback: ResultCallback<BsLoginBean>)

    fun checkUserRegister(map: HashMap<String, Any>, callback: ResultCallback<BsCheckUserRegisterBean>)

    fun queryUserKey(map: HashMap<String, Any>, callback: ResultCallback<BsGetUserKeyBean>)

    fun queryUserThreshold(map: HashMap<String, Any>, callback: ResultCallback<BsUserThressBean>)

    fun queryRegisterKey(map: HashMap<String, Any>, callback: ResultCallback<BsUserRegisterKeyBean>)

}

/*
 * Callback contract that delivers one nullable bean per registration request: register check,
 * register key, key refresh, Smsvc check, car info, user info and login.
 */
package com.zalsator.blueshark.mvp.register

import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsCheckUserRegisterBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsLoginBean
import com.zalsator.blueshark.mvp.module.bean.BsUserRegisterKeyBean
import com.veltanix.demo.basis.base.view.BaseView

interface RegisterApiView : BaseView {
    fun onCheckUserRegister(bean: BsCheckUserRegisterBean?)
    fun onUserRegisterKey(bean: BsUserRegisterKeyBean?)
    /**
     * Uses the same BsUserRegisterKeyBean type as onUserRegisterKey, so a single parsing path can
     * feed both callbacks.
     */
    fun onUserRegisterKeyRefresh(bean: BsUserRegisterKeyBean?)
    fun onCheckSmsvc(bean: BsCheckSmsvcBean?)
    fun onRegisterCarInfo(bean: BsGetCarInfoBean?)
    fun onRegisterUserInfo(bean: BsGetUserInfoBean?)
    fun onRegisterLogin(bean: BsLoginBean?)
}

/*
 * Callback contract for the login flow. It delivers user, car, push id and BLE sign beans as
 * nullables, plus plain start, status and logout signals.
 */
package com.zalsator.blueshark.mvp.login

import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.mvp.module.bean.BsBleSignBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsPushIdBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean
import com.veltanix.demo.basis.base.view.BaseView

interface LoginView : BaseView{

    fun onUserInfo(bean: BsGetUserInfoBean?)

    fun onCarInfo(bean: BsGetCarInfoBean?)

    /**
     * Pairs the car info with a stored login status record; either argument may be null.
     */
    fun onCarInfoWithLoginStatus(bean: BsGetCarInfoBean?, info: DbUserLoginStatusBean?)

    fun onPushId(bean: BsPushIdBean?)

    fun onBleSign(bean: BsBleSignBean?)

    /**
     * Takes two independent flags with no default values, so every caller passes both.
     */
    fun onLoginStatus(loggedIn: Boolean, forced: Boolean)

    fun onBikeStatus(bean: BikeStatusBean.BodyBean?)

    fun onLoginStart()

    fun onLogout(success: Boolean)

}

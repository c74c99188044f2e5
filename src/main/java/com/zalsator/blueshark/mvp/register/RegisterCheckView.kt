/*
 * Callback contract for checks on car info, user info, registration, login and BsUserThressBean,
 * each receiving a nullable bean.
 */
package com.zalsator.blueshark.mvp.register

import com.zalsator.blueshark.mvp.module.bean.BsCheckUserRegisterBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsLoginBean
import com.zalsator.blueshark.mvp.module.bean.BsUserThressBean
import com.veltanix.demo.basis.base.view.BaseView

interface RegisterCheckView : BaseView {
    /**
     * Uses the same car, user, register and login bean types as RegisterApiView; only
     * onCheckUserThress adds a new type.
     */
    fun onCheckCarInfo(bean: BsGetCarInfoBean?)
    fun onCheckUserInfo(bean: BsGetUserInfoBean?)
    fun onCheckRegister(bean: BsCheckUserRegisterBean?)
    fun onCheckLogin(bean: BsLoginBean?)
    fun onCheckUserThress(bean: BsUserThressBean?)
}

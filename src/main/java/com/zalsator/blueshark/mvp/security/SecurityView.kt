/*
 * Callback contract for lost mode, security settings and test notify results, each delivered as a
 * nullable bean, plus car info updates.
 */
package com.zalsator.blueshark.mvp.security

import com.zalsator.blueshark.mvp.module.bean.BsLostModeBean
import com.zalsator.blueshark.mvp.module.bean.BsSecuritySettingsBean
import com.zalsator.blueshark.mvp.module.bean.BsTestNotifyBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.veltanix.demo.basis.base.view.BaseView

interface SecurityView : BaseView {
    fun onLostMode(bean: BsLostModeBean?)
    fun onSecuritySettings(bean: BsSecuritySettingsBean?)
    fun onTestNotify(bean: BsTestNotifyBean?)
    /**
     * Has the same parameter shape as CarView.onCarInfoUpdate: name is non-null, while status and
     * carInfo may be null.
     */
    fun onSecurityCarInfo(name: String, status: Int?, carInfo: CarInfoBean?)
}

package com.zalsator.blueshark.mvp.contract.battery

import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean

/** BatteryPresenter's view: the vehicle's batteries as the latest battery report gives them. */
interface BatteryView : BaseView {
    fun updateBatteryInfo(
        isSuccess: Boolean,
        battery1: BattInfoBean.BodyBean.BattBean?,
        battery2: BattInfoBean.BodyBean.BattBean?,
        emergency: BattInfoBean.BodyBean.EmerBattBean?
    )
}

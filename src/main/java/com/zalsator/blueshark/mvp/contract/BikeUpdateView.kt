package com.zalsator.blueshark.mvp.contract

import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean

/** BikePresenter's view: the BLE link, the vehicle's status and battery, the firmware on offer. */
interface BikeUpdateView : BaseView {
    fun onBleConnectResult(isConnect: Boolean)

    fun onBikeStatus(data: BikeStatusBean.BodyBean?)

    fun onBatteryStatus(status: Boolean)

    fun onUpdateInfoResult(success: Boolean, message: String?, info: BikeUpdateInfoBean?)
}

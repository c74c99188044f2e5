package com.zalsator.blueshark.mvp.contract.bind

import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateBindStatusBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateCarInfoBean

/** BindPresenterImpl's view: the binding steps' server replies and the vehicle's bind status. */
interface BindVehicleView : BaseView {
    fun resultBindInfo(bean: BsGetBindInfoBean?)

    fun resultUpdateBindStatus(bean: BsUpdateBindStatusBean?)

    fun resultUpdateCarInfo(bean: BsUpdateCarInfoBean?)

    /** [isOk] when the vehicle reports itself bound; else [msg] says why not. */
    fun resultDeviceStatus(isOk: Boolean, msg: String?)

    /** The bind wait ran out. */
    fun countdownFinished()
}

package com.zalsator.blueshark.mvp.contract.bind

import android.content.Intent
import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateBindStatusBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateCarInfoBean

/**
 * The binding steps' view: BindPresenterImpl's server replies and the vehicle's bind status, and what the
 * search step hears of the vehicle it connects; each step overrides what it shows.
 */
interface BindVehicleView : BaseView {
    fun resultBindInfo(bean: BsGetBindInfoBean?)

    fun resultUpdateBindStatus(bean: BsUpdateBindStatusBean?)

    fun resultUpdateCarInfo(bean: BsUpdateCarInfoBean?)

    /** [isOk] when the vehicle reports itself bound; else [msg] says why not. */
    fun resultDeviceStatus(isOk: Boolean, msg: String?)

    /** The bind wait ran out. */
    fun countdownFinished()

    /** The connected vehicle took the bind request ([isSuccess]) and waits for its button; else [msg] says why not. */
    fun resultBindVehicle(isSuccess: Boolean, msg: String?) {}

    fun resultCheckBind(deviceId: String?, isSuccess: Boolean, msg: String?) {}

    fun resultConnectStatus(isConnected: Boolean) {}

    fun showWaitDialog(msg: String) {}

    fun dismissWaitDialog() {}

    fun hideLoading() {}

    fun requestFailed(msg: String) {}

    fun showToastMsg(msg: String?) {}

    fun toBindHelp() {}

    fun baseActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}

package com.zalsator.blueshark.mvp.contract.vehicle.check

import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.mvp.module.bean.OTAUpdateBean

/** OtaUpdatePresenter's view: the firmware the server offers for the vehicle. */
interface OtaUpdateView : BaseView {
    fun showUpdateInfo(list: OTAUpdateBean?)
}

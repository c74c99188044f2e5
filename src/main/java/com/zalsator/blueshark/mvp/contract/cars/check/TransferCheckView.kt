package com.zalsator.blueshark.mvp.contract.cars.check

import com.veltanix.demo.basis.base.view.BaseView

/** TransferCheckPresenter's view: the checks before a firmware transfer, and the command's result. */
interface TransferCheckView : BaseView {
    fun onAccStatus(status: Boolean?)

    fun onBleStatus(status: Boolean?)

    fun onBatteryStatus(status: Boolean?)

    fun onCommandResult(result: Int?)
}

package com.zalsator.blueshark.mvp.contract.car

import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean

/**
 * The view of ChangeBikeConfigPresenter: the vehicle settings screens (units, time zone, vehicle
 * configuration) and the vehicle-control panel. Each screen names the same results in its own words, so
 * every name a screen gives them stands here, each with an empty body, and a screen overrides the ones it
 * shows: a setting or command's outcome (success, message), a command's result (code, state, message,
 * done), the battery, and a value read from the vehicle (success, value). A toast is shown only where a
 * screen shows one (the time zone screen shows none).
 */
interface ControllCarView : BaseView {
    override fun showToast(message: String) {}

    fun onStatusText(success: Boolean, text: String?) {}
    fun onStringResult(success: Boolean, content: String?) {}
    fun onSyncTimeResult(success: Boolean, msg: String?) {}
    fun onSettingResult(success: Boolean, msg: String?) {}
    fun onSetupResult(success: Boolean, msg: String?) {}
    fun onConfigResult(success: Boolean, msg: String?) {}
    fun onOperationResult(success: Boolean, msg: String?) {}
    fun onMessageResult(success: Boolean, msg: String?) {}

    fun onCommandResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onCommandDone(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onCommandSent(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onCommandError(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onCommandTimeout(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onLockResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onUnlockResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onStartResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onStopResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onFindBikeResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onControlResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onSwitchResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onQueryResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onStatusResult(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun formatData(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun handleResponse(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onStateResponse(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onFailure(code: Int, state: Int?, msg: String?, done: Boolean?) {}
    fun onError(code: Int, state: Int?, msg: String?, done: Boolean?) {}

    fun onBatteryInfo(success: Boolean, batt1: BattInfoBean.BodyBean.BattBean?, batt2: BattInfoBean.BodyBean.BattBean?,
                      emerBatt: BattInfoBean.BodyBean.EmerBattBean?) {}
    fun onBattInfo(success: Boolean, batt1: BattInfoBean.BodyBean.BattBean?, batt2: BattInfoBean.BodyBean.BattBean?,
                   emerBatt: BattInfoBean.BodyBean.EmerBattBean?) {}

    fun onIntegerResult(success: Boolean, value: Int?) {}
    fun onConfigResult(success: Boolean, value: Int?) {}
    fun onUnitResult(success: Boolean, value: Int?) {}
    fun onStatusChanged(success: Boolean, value: Int?) {}
}

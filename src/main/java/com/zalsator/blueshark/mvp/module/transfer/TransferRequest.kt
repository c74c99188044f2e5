package com.zalsator.blueshark.mvp.module.transfer

import com.veltanix.demo.basis.base.ResultCallback
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.bleSendAndAwait
import com.zalsator.sharkbleclient.BleCommands
import kotlin.concurrent.thread

/**
 * The firmware upgrade command to the connected vehicle over BLE. The vehicle then reports the upgrade in
 * status frames (BLE_UPDATE_DEVICES).
 */
class TransferRequest {

    /**
     * Sends the upgrade command for [code] ([isTest]: a trial run) and reports on a worker thread 0 when the
     * vehicle accepts it, TrustAppConfig.upgradeSendFailedCode when it refuses, BsConstants.COMMAND_TIME_OUT
     * when it does not answer.
     */
    fun transfer(code: Int, isTest: Boolean, callback: ResultCallback<Int>) {
        thread {
            val result = when (bleSendAndAwait(BleCommands.UpdateRequest(byteArrayOf(code.toByte(), if (isTest) 1 else 0)))) {
                true -> 0
                false -> TrustAppConfig.upgradeSendFailedCode
                null -> BsConstants.COMMAND_TIME_OUT
            }
            callback.resultData(result)
        }
    }
}

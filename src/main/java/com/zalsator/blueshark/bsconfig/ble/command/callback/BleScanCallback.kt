package com.zalsator.blueshark.bsconfig.ble.command.callback

/** What a read from the vehicle over BLE reports: whether it answered ([result]) and the two values it read. */
interface BleScanCallback {
    fun onResult(result: Boolean, info: String?, msg: String?)
}

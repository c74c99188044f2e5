package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.bsconfig.ble.BleManager
import com.zalsator.sharkbleclient.GattConnection

/** Reconnect to the stored vehicle on its own ([flag]) or not. */
fun bleSetIsReConnection(flag: Boolean) {
    BleManager.getInstance().isReConnection = flag
}

/** Drops the vehicle connection. */
fun bleDisConnection() {
    BleManager.getInstance().disConnection()
}

/** Connects the vehicle whose BLE address is [bleId], scanning for it; the connection is made once and kept. */
fun bleConnection(bleId: String) {
    val manager = BleManager.getInstance()
    val connection = manager.connection ?: GattConnection(getContext()).also { manager.connection = it }
    connection.connectToDevice(null, bleId)
}

/** Whether the vehicle's GPRS module is to be activated again on the next connection. */
var isReGprsActivate = false
    private set

fun setIsReGprsActivate(flag: Boolean) {
    isReGprsActivate = flag
}

package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.bsconfig.ble.BleManager

/** Reconnect to the stored vehicle on its own ([flag]) or not. */
fun bleSetIsReConnection(flag: Boolean) {
    BleManager.getInstance().isReConnection = flag
}

/** Drops the vehicle connection. */
fun bleDisConnection() {
    BleManager.getInstance().disConnection()
}

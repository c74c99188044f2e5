package com.zalsator.blueshark.bsconfig.ble

import com.zalsator.sharkbleclient.GattConnection

/**
 * The app's one BLE controller: holds the connection to the vehicle and whether it is re-made on its own
 * after a drop. Made at start, before any context is stored, so it needs none until it connects.
 */
class BleManager private constructor() {

    /** The vehicle connection; null until a vehicle has been connected. */
    var connection: GattConnection? = null

    /** Reconnect to the stored vehicle whenever the connection drops. */
    var isReConnection = false

    /** Stops reconnecting and drops the vehicle connection. */
    fun disConnection() {
        isReConnection = false
        connection?.disconnect()
    }

    companion object {
        private var instance: BleManager? = null

        @Synchronized
        fun getInstance(): BleManager {
            if (instance == null) {
                instance = BleManager()
            }
            return instance!!
        }
    }
}

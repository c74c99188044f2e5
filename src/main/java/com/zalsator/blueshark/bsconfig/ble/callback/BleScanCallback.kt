package com.zalsator.blueshark.bsconfig.ble.callback

import com.zalsator.sharkbleclient.DeviceEntry

/** What the vehicle scan reports: each vehicle found, and whether the connection to the chosen one was made. */
abstract class BleScanCallback {
    abstract fun onScanDevice(device: DeviceEntry)

    abstract fun onConnectResult(isConnected: Boolean)

    /** The outcome of a command sent to the vehicle (such as unbinding), or that none came in time. */
    interface BleControlCallback {
        fun resultControllCallBack(isSuccess: Boolean, errorString: String?)

        fun resultControllTimeOutCallBack()
    }
}

package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.ble.callback.BleScanCallback
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.sharkbleclient.BleScanner
import com.zalsator.sharkbleclient.DeviceEntry
import com.zalsator.sharkbleclient.DeviceRegistry

/**
 * The vehicle scan of the bind search: the vehicles advertising nearby, each reported once per scan
 * to the callback set with [bleSetBsBleScannerCallBack], which also hears the vehicle connection's
 * result from the data bus.
 */
private object VehicleScan {
    const val TAG = "VehicleScan"
    var callback: BleScanCallback? = null
    val reported = HashSet<String>()

    val registry = object : DeviceRegistry() {
        override fun clear() {
            super.clear()
            synchronized(reported) { reported.clear() }
        }

        override fun onEntryUpdated(entry: DeviceEntry) {
            super.onEntryUpdated(entry)
            val isNew = synchronized(reported) { reported.add(entry.key) }
            if (isNew) callback?.onScanDevice(entry)
        }
    }

    val scanner = BleScanner()

    val connection = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            callback?.onConnectResult(true)
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
            callback?.onConnectResult(false)
        }
    }

    val disconnection = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            callback?.onConnectResult(false)
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
        }
    }
}

/** Starts scanning for vehicles; false while Bluetooth is off or the scan cannot start. */
fun bleStartScanner(): Boolean = VehicleScan.scanner.startScan(getContext(), VehicleScan.registry)

fun bleStopScanner() = VehicleScan.scanner.stopScan()

/** The callback that hears the scan and the connection; null stops the reports. */
fun bleSetBsBleScannerCallBack(callback: BleScanCallback?) {
    VehicleScan.callback = callback
    val bus = DataAnalysis.getInstance()
    if (callback != null) {
        bus.register(BsConstants.BLE_CONNECT_SUCCESS, VehicleScan.TAG, VehicleScan.connection)
        bus.register(BsConstants.BLE_CONNECT_CLOSE, VehicleScan.TAG, VehicleScan.disconnection)
    } else {
        bus.unregister(BsConstants.BLE_CONNECT_SUCCESS, VehicleScan.TAG)
        bus.unregister(BsConstants.BLE_CONNECT_CLOSE, VehicleScan.TAG)
    }
}

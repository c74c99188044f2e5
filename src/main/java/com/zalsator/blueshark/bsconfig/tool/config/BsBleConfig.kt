package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.ble.BleUtil
import com.zalsator.blueshark.bsconfig.ble.BleManager
import com.zalsator.blueshark.bsconfig.ble.callback.BleScanCallback
import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.sharkbleclient.BleCommands
import com.zalsator.sharkbleclient.BleRequest
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import com.zalsator.blueshark.bsconfig.ble.command.callback.BleScanCallback as BleReadCallback

/** The log tag of the vehicle connection. */
const val BLE_TAG = "BLE"

/** Reconnect to the stored vehicle on its own ([flag]) or not. */
fun bleSetIsReConnection(flag: Boolean) {
    BleManager.getInstance().isReConnection = flag
}

/** Drops the vehicle connection. */
fun bleDisConnection() {
    BleManager.getInstance().disConnection()
}

/**
 * Connects the vehicle whose BLE address is [bleId], scanning for it; [bean], its stored key, is checked
 * once connected (none while binding). The connection is made once and kept.
 */
fun bleConnection(bleId: String, bean: DbBleBean? = null) {
    BleManager.getInstance().connect(bleId, bean)
}

/** The vehicle's BLE key as the backend gave it for binding, with the key the scan found it under (bleId). */
fun BsGetBindInfoBean.DataBean.BindInfoBean?.getDbBleBean(): DbBleBean = DbBleBean().also { ble ->
    this?.btsign?.let {
        ble.mac = it.bt_mac
        ble.did = it.did
        ble.salt = it.salt
        ble.sign = it.sign
        ble.validation = it.validation
    }
    ble.bikeId = this?.bike_info?.bike_id ?: 0
    ble.bleId = this?.bike_info?.bleId
}

/** Whether the vehicle's GPRS module is to be activated again on the next connection. */
var isReGprsActivate = false
    private set

fun setIsReGprsActivate(flag: Boolean) {
    isReGprsActivate = flag
}

/**
 * Sends [request] to the connected vehicle and waits for its answer (sent up to three times, 5 s apart):
 * true accepted, false refused, null when no answer came or no vehicle was ever connected.
 */
fun bleSendAndAwait(request: BleRequest): Boolean? {
    val client = BleManager.getInstance().connection ?: return null
    return when {
        request.sendAndAwait(client) -> true
        request.response != null -> false
        else -> null
    }
}

/** The vehicle's bind status (BsConstants.BIND_STATUS_*), or null when it cannot be read. Waits for the vehicle. */
fun bleReadDeviceStatus(): Int? = BleManager.getInstance().connection?.readValue()?.getOrNull(0)?.toInt()

/** Unbinds the vehicle: its factory request makes it drop its owner. Waits for the vehicle's answer. */
fun setUnBind(callback: BleScanCallback.BleControlCallback) {
    val request = BleCommands.FactoryRequest(byteArrayOf(BleCommands.FactoryRequest.factoryMode, BleCommands.FactoryRequest.factoryFlag))
    when (bleSendAndAwait(request)) {
        true -> callback.resultControllCallBack(true, null)
        false -> callback.resultControllCallBack(false, BleUtil.bytesToHex(request.response))
        null -> callback.resultControllTimeOutCallBack()
    }
}

/** The Wi-Fi upgrade's reads waiting for the vehicle, by name: a released one reports nothing. */
private val pendingReads = ConcurrentHashMap<String, BleReadCallback>()

/** Sends [request] on a worker thread; [callback] hears whether it was accepted and the two values [read] from the answer. */
private fun readFromVehicle(name: String, callback: BleReadCallback, request: BleRequest, read: (ByteArray) -> Pair<String, String>) {
    pendingReads[name] = callback
    thread {
        val values = if (bleSendAndAwait(request) == true) read(request.response) else null
        if (pendingReads.remove(name, callback)) callback.onResult(values != null, values?.first, values?.second)
    }
}

/** Reads the vehicle's upgrade state ("0" idle, "1" / "2" upgrading), the battery system's firmware included when [updateBMS]. */
fun sendOTAVersion(callback: BleReadCallback, updateBMS: Boolean) =
    readFromVehicle("ota", callback, BleCommands.OtaRequest(byteArrayOf(if (updateBMS) 1 else 0))) { it[1].toString() to "" }

/** Reads the vehicle's Wi-Fi access point: its name (info) and password (msg), the name's length first. */
fun readWiFiInfo(callback: BleReadCallback) = readFromVehicle("wifi", callback, BleCommands.InfoRequest()) {
    val length = it[1].toInt()
    String(it, 2, length) to String(it, 2 + length, it.size - 3 - length)
}

/** Reads the address of the vehicle's upgrade peer: its IP (info, four bytes) and port (msg, two bytes). */
fun readSocketIpPort(callback: BleReadCallback) = readFromVehicle("socket", callback, BleCommands.ProbeRequest(ByteArray(0))) {
    val bytes = it.map { byte -> byte.toInt() and 0xFF }
    bytes.subList(2, 6).joinToString(".") to (bytes[6] * 256 + bytes[7]).toString()
}

fun releaseOTAVersion() {
    pendingReads.remove("ota")
}

fun releaseReadWifiInfo() {
    pendingReads.remove("wifi")
}

fun releaseReadSocketIpPort() {
    pendingReads.remove("socket")
}

package com.zalsator.blueshark.bsconfig.ble

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.bsconfig.tool.config.writeBleLogd
import com.zalsator.sharkbleclient.BleClient
import com.zalsator.sharkbleclient.BleCommands
import com.zalsator.sharkbleclient.ota.LockStatus
import com.zalsator.sharkbleclient.ota.StatusFrame
import kotlin.concurrent.thread

/**
 * The app's one BLE controller: holds the connection to the vehicle and whether it is re-made on its own
 * after a drop. Made at start, before any context is stored, so it needs none until it connects.
 * The link's state, the vehicle's key check and its upgrade status frames become BsConstants state and
 * data bus events (BLE_CONNECT_SUCCESS / CLOSE, BLE_CHECK_PASS_WORD_SUCCESS, BLE_UPDATE_DEVICES).
 */
class BleManager private constructor() : BleClient.ResponseListener {

    /** The vehicle connection, whose requests go one at a time; null until a vehicle has been connected. */
    var connection: BleClient? = null
        private set

    /** Reconnect to the stored vehicle whenever the connection drops. */
    var isReConnection = false

    /** The stored key of the vehicle being connected, checked on each connection; null while binding one. */
    private var bleBean: DbBleBean? = null

    /** The key the vehicle is found under, while it is connected or being connected; null otherwise. */
    @Volatile
    private var target: String? = null

    /** Connects the vehicle found under [bleId] (scanning for it) and, once connected, sends [bean]'s validation. */
    fun connect(bleId: String, bean: DbBleBean?) {
        val unchecked = bleBean == null
        bleBean = bean
        // asked again for the same vehicle (the home does on each change of its user): a second request
        // would cut short the attempt under way; a link opened without its key (the bind search's) is validated now
        if (bleId == target) {
            connection?.takeIf { unchecked && it.isConnected }?.let { validate(it) }
            return
        }
        target = bleId
        val client = connection ?: object : BleClient(getContext()) {
            override fun onConnStateChanged(state: Boolean) {
                super.onConnStateChanged(state)
                onLinkChanged(this, state)
            }
        }.also {
            it.setResponseListener(this)
            connection = it
        }
        client.connectToDevice(null, bleId)
    }

    /** Stops reconnecting and drops the vehicle connection. */
    fun disConnection() {
        isReConnection = false
        target = null
        connection?.release()
    }

    private fun onLinkChanged(client: BleClient, connected: Boolean) {
        writeBleLogd(TAG, "connected: $connected")
        BsConstants.bleStatus = if (connected) BsConstants.BLE_STATUS_CONNECTED else BsConstants.BLE_STATUS_DEFAULT
        BsConstants.bleConnectState = if (connected) BsConstants.BLE_CONNECTED else BsConstants.BLE_STATUS_DEFAULT
        DataAnalysis.getInstance().send(if (connected) BsConstants.BLE_CONNECT_SUCCESS else BsConstants.BLE_CONNECT_CLOSE, null)
        if (connected) {
            validate(client)
        } else if (!isReConnection) {
            // the client reconnects by itself while it has a target: dropping the target stops it
            target = null
            client.release()
        }
    }

    /** Sends the stored key's validation, if any, to the vehicle on [client]. */
    private fun validate(client: BleClient) {
        val code = bleBean?.validation ?: return
        // the request waits for the vehicle's answer, which comes on the link's own thread
        thread {
            if (BleCommands.ValidateRequest(code).sendAndAwait(client)) {
                DataAnalysis.getInstance().send(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS, null)
            }
        }
    }

    override fun onDeviceInfo(response: LockStatus) {
        writeBleLogd(TAG, response.toString())
    }

    override fun onOtaInfo(response: StatusFrame) {
        BsConstants.deviceUpdateOtaInfo = response
        DataAnalysis.getInstance().send(BsConstants.BLE_UPDATE_DEVICES, null)
    }

    companion object {
        private const val TAG = "BleManager"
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

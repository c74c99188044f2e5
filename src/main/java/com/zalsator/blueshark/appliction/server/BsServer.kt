package com.zalsator.blueshark.appliction.server

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.zalsator.blueshark.appliction.BsApplication

/**
 * The bound service that keeps the real-time server connection ([ServerController]) for the app's life.
 * Its ws host is the one stored with the chosen region.
 */
class BsServer : Service() {

    private val serverController = ServerController {
        BsApplication.getDbHelper()?.getOrCreateAppConfig()?.webSocketIp
    }

    inner class ServerBinder : Binder() {
        fun getService(): BsServer = this@BsServer
    }

    override fun onBind(intent: Intent?): IBinder = ServerBinder()

    fun getServerController(): ServerController = serverController

    /** Vehicle binding has ended: log in again so the server relays the bound vehicle's data. */
    fun onBindFinished() {
        serverController.reconnect()
    }

    override fun onDestroy() {
        serverController.onBackground()
        super.onDestroy()
    }
}

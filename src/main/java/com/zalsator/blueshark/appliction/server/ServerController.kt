package com.zalsator.blueshark.appliction.server

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The app's client of the real-time server: one web socket to the chosen region's ws host ([wsHost]),
 * logged in with the user's (or the guest's) token. Each message is a topic and its data, handed to
 * [dispatch] (BsServer: SocketDataDispatcher) on the main thread.
 */
class ServerController(private val wsHost: () -> String?, private val dispatch: (String, String?) -> Unit) {

    private val client = OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var socket: WebSocket? = null
    private var token: String? = null

    /** Logs in with [token], replacing any open connection. Nothing happens while no region (ws host) is stored. */
    fun connect(token: String) {
        val host = wsHost()
        if (host.isNullOrEmpty()) return
        socket?.close(1000, null)
        this.token = token
        socket = client.newWebSocket(Request.Builder().url("$host/?token=$token").build(), Listener())
    }

    /** Back in front: connects again unless still connected. */
    fun onForeground(token: String) {
        if (socket == null) connect(token)
    }

    /** Gone to the background: the connection is closed until [onForeground]. */
    fun onBackground() {
        socket?.close(1000, null)
        socket = null
    }

    /** Logs in again with the last token, so the server sends what changed (e.g. a newly bound vehicle). */
    fun reconnect() {
        token?.let { connect(it) }
    }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = JSONObject(text)
            val topic = message.getString("topic")
            val data = message.opt("data")?.toString()
            mainHandler.post { dispatch(topic, data) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (socket == webSocket) socket = null
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            if (socket == webSocket) socket = null
            webSocket.close(1000, null)
        }
    }
}

/*
 * Joins a Wi‑Fi network by SSID and passphrase through one shared instance and reports the outcome
 * through a callback. On Android 10 and later it files a network request with a WPA2 specifier,
 * binds the process to the granted network and holds a high-performance Wi‑Fi lock, while a second
 * callback on the same request reports loss. On older versions it saves a WPA-PSK configuration,
 * enables it and reconnects, and a broadcast receiver relays connection changes that bind or
 * unbind the process and invoke the stored callback. init must run before connect, and again after
 * disconnect, because disconnect clears the system managers.
 */
package com.zalsator.wifilib

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build

/**
 * The first argument is the success flag; the network is null when the request reports unavailable
 * or no saved configuration matches.
 */
typealias ConnectCallback = (Boolean, Network?) -> Unit

class WifiConnector {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent getInstance calls still create a
         * single instance.
         */
        private val lazyInstance = lazy { WifiConnector() }
        fun getInstance() = lazyInstance.value
    }

    //应用 ApplicationContext
    private lateinit var context: Context
    //WiFi广播接收器
    private var wifiReceiver: WiFiBroadcast? = null
    //系统 ConnectivityManager
    private var connectivityManager: ConnectivityManager? = null
    //系统 WiFiManager
    private var wifiManager: WifiManager? = null
    //WiFi 常锁 执行wifi 保持当前状态
    private var wifiLock: WifiManager.WifiLock? = null
    //标记广播是否已注册 避免重复注册
    private var receiverRegistered: Boolean = false

    //手动链接对象
    private var requestCallback: ConnectivityManager.NetworkCallback? = null

    //低版本连接结果回调
    private var connectBlock: ConnectCallback? = null

    //监听对象
    private var registerCallback: ConnectivityManager.NetworkCallback? = null

    //连接对象
    private var targetSsid: String? = null

    //连接密码
    private var targetPassword: String? = null

    //Tag
    private val logTag: String = "ZalsaTorWifiManger"


    //初始化
    fun init(context: Context) {
        // Keeping only the application context lets the singleton outlive any Activity passed in
        // without holding it.
        this.context = context.applicationContext
        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        wifiManager =
            this.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    }

    //Scan Results
    fun onScanResults(isSuccess: Boolean, scanResults: List<ScanResult>) {
        // Failed scans are ignored, and a matching result is only logged, never used to start a
        // connection.
        if (!isSuccess) return
        for (scanResult in scanResults) {
            // The target is whatever SSID the latest connect call stored.
            if (scanResult.SSID == targetSsid) {
                "==================================".logDebug()
                "scan: wifi 名称=${scanResult.SSID}".logDebug()
                "scan: wifi WiFi地址=${scanResult.BSSID}".logDebug()
                "scan: wifi 加密方式=${scanResult.capabilities}".logDebug()
                "找到指定WiFi".logDebug()
                // Stopping at the first hit means an SSID seen from several access points is
                // logged once.
                break
            }
        }

    }

    //链接
    @SuppressLint("MissingPermission")
    fun connect(ssid: String, psd: String, block: ConnectCallback) {
        this.targetSsid = ssid
        this.targetPassword = psd
        // From API 29 the app cannot add saved networks, so it asks for a peer network instead;
        // dropping the INTERNET capability lets the request match a network with no internet
        // access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //wifi路由器名称 wifi路由器密码
            val wifiSpecifier: WifiNetworkSpecifier = WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(psd).build()
            //手动链接
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(wifiSpecifier).build()

            //请求网络回调
            requestCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
            // Any earlier request callback is unregistered first, so a repeated connect leaves
            // only this request active.
            requestCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    "==onAvailable===".logDebug()
                    // wifiManager is null after disconnect until init runs again, and then no lock
                    // is taken.
                    if (wifiManager != null) {
                        // A new lock tagged with the SSID is created on every onAvailable,
                        // replacing the previous reference, which is released first.
                        if (wifiLock?.isHeld == true) wifiLock?.release()
                        wifiLock = wifiManager!!.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, ssid)
                        wifiLock?.acquire()
                    }
                    val capabilities = connectivityManager?.getNetworkCapabilities(network)
                    if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        // A requested network without internet does not become the default, so
                        // binding is what routes this process's sockets through it.
                        connectivityManager!!.bindProcessToNetwork(network)
                    }
                    // This runs on every onAvailable, so block can receive true more than once for
                    // one request.
                    block(true, network)
                    "连接成功".logDebug()
                }

                // Blocked-status changes are passed to the base class and not reported to block.
                override fun onBlockedStatusChanged(
                    network: Network,
                    blocked: Boolean,
                ) {
                    super.onBlockedStatusChanged(network, blocked)
                }

                // Loss on the request callback is only logged; registerCallback reports it to
                // block.
                override fun onLost(network: Network) {
                    super.onLost(network)
                    "==onLost===".logDebug()
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    "==onUnavailable===".logDebug()
                    // requestNetwork is given a 30000 ms timeout, so this fires when no matching
                    // network appears within 30 seconds.
                    block(false, null)
                }
            }

            //只用来监听wifi的连接和断开
            registerCallback = object : ConnectivityManager.NetworkCallback() {
                // Availability seen by this listener is only logged; success is reported by
                // requestCallback.
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    "registerNetworkCallback ==onAvailable===".logDebug()
                    "连接成功".logDebug()
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    "registerNetworkCallback ==onLost===".logDebug()
                    //监听连接断开 取消监听
                    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(this)
                    // The callback unregisters itself through a fresh lookup on context, which
                    // still works after clearManagers has nulled the field, and then reports false
                    // with the lost network, so block may see true and later false.
                    block(false, network)
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    "registerNetworkCallback ==onUnavailable===".logDebug()
                }
            }
            //监听wifi连接情况
            connectivityManager?.registerNetworkCallback(request, registerCallback!!)
            //请求连接 超时30秒
            connectivityManager?.requestNetwork(request, requestCallback!!, 30000)
        } else {
            //监听wifi变化
            val intentFilter = IntentFilter().apply {
                addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            }
            // 如果 wifiReceiver 尚未注册，请将其注册到上下文。
            if (wifiReceiver == null) {
                // The receiver and its listener are built only once; later connect calls just
                // update the target SSID and the block that the listener invokes.
                wifiReceiver = WiFiBroadcast().apply {
                    // The listener is built once, so it captures the ssid of the first connect
                    // call, which stays the lock tag for later connections.
                    setListener(object : WiFiBroadcast.Listener {
                        override fun onScanResultsUpdated(update: Boolean) {
                            // A null manager yields an empty list, which onScanResults then skips.
                            onScanResults(update, wifiManager?.scanResults ?: mutableListOf())
                        }

                        override fun onConnectionChanged(isConnected: Boolean?) {
                            // A null state counts as disconnected, because only true takes this
                            // branch.
                            if (isConnected == true) {
                                connectivityManager?.bindProcessToNetwork(connectivityManager?.activeNetwork)
                                if (wifiManager != null) {
                                    wifiLock = wifiManager!!.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, ssid)
                                    wifiLock?.acquire()
                                }
                                // connectBlock is read at event time, so the block from the latest
                                // connect call is the one invoked.
                                connectBlock?.invoke(true, connectivityManager?.activeNetwork)
                                "连接成功 onConnectChange".logDebug()
                            } else {
                                // Binding to null returns the process to the system default
                                // network.
                                connectivityManager?.bindProcessToNetwork(null)
                                if (wifiLock != null && wifiLock?.isHeld == true) wifiLock?.release()
                                connectBlock?.invoke(false, connectivityManager?.activeNetwork)
                                "连接断开 onConnectChange".logDebug()
                            }
                        }

                        override fun onWifiStateChanged(isEnabled: Boolean) {
                        }

                    })
                }
                // receiverRegistered lets unregisterReceiver skip a receiver that was never
                // registered.
                context.registerReceiver(wifiReceiver, intentFilter)
                receiverRegistered = true
            }
            wifiReceiver?.setTargetSsid(ssid)
            // Stored so the receiver listener built earlier reaches this call's block.
            connectBlock = block
            // Saved configurations keep the SSID quoted, for example Home becomes "Home" with
            // quote marks, and the lookup below compares against this same quoted form.
            val wifiSsid = "\"$ssid\""
            //创建 WiFi 连接配置
            val wifiConfig: WifiConfiguration = WifiConfiguration().apply {
                SSID = wifiSsid
                // A quoted preSharedKey is read as an ASCII passphrase rather than a hex key.
                preSharedKey = "\"$psd\""
                // Marking it hidden makes the device probe for the network even when it is not
                // broadcasting its name.
                hiddenSSID = true
                allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP)
                allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP)
                allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK)
                allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP)
                allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP)
                allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                // After this the configuration is added, and the first saved entry whose SSID
                // equals the quoted name is the one enabled.
                status = WifiConfiguration.Status.ENABLED
            }

            // Returns without calling block; block gets false when no saved network
            // matches, and enableNetwork(true) disables all other networks before
            // reconnecting.
            if (wifiManager == null) return
            //将 WiFi 连接配置添加到 WiFi 管理器
            wifiManager!!.addNetwork(wifiConfig)
            //获取已配置的 WiFi 列表
            val list = wifiManager!!.configuredNetworks
            //遍历列表，查找与目标 WiFi 匹配的网络配置
            val savedConfig =
                list.firstOrNull { it.SSID != null && it.SSID == wifiSsid } ?: run { block(false, null); return }
            //断开当前 WiFi 连接
            wifiManager!!.disconnect()
            ("==networkId==" + savedConfig.networkId).logDebug()
            ("==enableNetwork==" + wifiManager!!.enableNetwork(savedConfig.networkId, true)).logDebug()
            ("==reconnect=====" + wifiManager!!.reconnect()).logDebug()
        }
    }

    //断开连接
    fun disconnect(block: (Boolean) -> Unit) {
        val result: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Releasing the request lets the system drop the peer network it granted.
            connectivityManager?.unregisterNetworkCallback(requestCallback!!)
            requestCallback = null
            // On API 29 and later the value never reaches the caller, since block only receives
            // result on Android 9.
            result = false
        } else {
            // networkId is -1 when no saved network is active; only non-negative ids are disabled,
            // otherwise just disconnect.
            if (wifiManager == null) {
                result = false
            } else if (wifiManager!!.connectionInfo.networkId >= 0) {
                //是否连接到网络
                result = wifiManager?.disableNetwork(wifiManager!!.connectionInfo.networkId)!!
            } else {
                // With no active saved network there is nothing to disable, so the current
                // association is just dropped.
                result = wifiManager?.disconnect()!!
            }
        }
        // The lock is released on every version, including a lock taken by the pre-29 receiver
        // path.
        if (wifiLock != null && wifiLock?.isHeld == true) wifiLock?.release()//释放对象
        connectivityManager?.bindProcessToNetwork(null)
        // After this both managers are null, so connect and disconnect skip all system calls until
        // init runs again.
        clearManagers()
        //仅 Android 9 返回实际断开结果
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            block(result)
        } else {
            // For example, on API 27 a failed disableNetwork still reports true here.
            block(true)
        }
    }

    fun unregisterReceiver() {
        // The receiver is only registered below API 29, and nulling it lets the next connect build
        // and register a fresh one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && wifiReceiver != null && receiverRegistered) {
            context.unregisterReceiver(wifiReceiver)
            receiverRegistered = false
            wifiReceiver = null
        }
    }

    //清空
    private fun clearManagers() {
        connectivityManager = null
        wifiManager = null
    }
}

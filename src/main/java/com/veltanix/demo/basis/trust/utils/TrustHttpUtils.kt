/*
 * A single instance, built from the first context's application context, wraps the connectivity
 * service. setListener registers one default-network callback on its first call, and that callback
 * forwards to whichever listener was set last.
 */
package com.veltanix.demo.basis.trust.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * 网络状态：当前是否联网，以及网络恢复/断开时通知 [Listener]。
 */
class TrustHttpUtils private constructor(context: Context) {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var listener: Listener? = null

    interface Listener {
        fun onSuccess()
        fun onError()
    }

    /**
     * With no active network this gives false.
     */
    fun isNetworkConnected(): Boolean = connectivity.activeNetworkInfo?.isConnected == true

    /** The listener hears each network coming up (onSuccess) and being lost (onError). */
    fun setListener(listener: Listener) {
        // Later calls only swap the listener, so the callback is never registered twice and the
        // old listener stops hearing events.
        val first = this.listener == null
        this.listener = listener
        if (first) {
            connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    this@TrustHttpUtils.listener?.onSuccess()
                }

                override fun onLost(network: Network) {
                    this@TrustHttpUtils.listener?.onError()
                }
            })
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: TrustHttpUtils? = null

        /**
         * Once an instance exists, later contexts are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): TrustHttpUtils =
            instance ?: TrustHttpUtils(context.applicationContext).also { instance = it }
    }
}

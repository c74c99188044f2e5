/*
 * Holds the FCM registration token for one listener. Tokens arrive through onToken, either from
 * fetchToken or from outside callers. Each one is stored and forwarded, and setListener replays
 * the stored token, so the order of listener and token does not matter.
 */
package com.zalsator.googlepushlibrary

import android.content.Context
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId

class FcmTokenManager {
    internal var listener:TokenListener? = null

    /** The last token FCM gave this install, kept for a listener set later. */
    private var token: String? = null

    /**
    *   Token回调接口
    */
    interface TokenListener {
        fun onToken(token: String)
    }

    /**
     *  设置token监听
     */
    fun setListener(listener:TokenListener) {
        this.listener = listener
        // A token received before the listener was set is delivered to it at once.
        token?.let { listener.onToken(it) }
    }

    /** A token from FCM: kept, and handed to the listener. */
    fun onToken(token: String) {
        this.token = token
        listener?.onToken(token)
    }

    /**
     *  获取TOKEN
     */
    fun fetchToken(context: Context?) {
        try {
            val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            if (result == ConnectionResult.SUCCESS) {
                // The token is requested only when Play services report SUCCESS. Failures and
                // unavailability are only logged, and the stored token stays as it was.
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.d(TAG, "fetchToken: ")
                        task.result?.token?.let { onToken(it) }
                    } else {
                        //获取token失败
                        Log.d(TAG, "task is ${task.toString()}")
                    }
                }
            } else {
                Log.d(TAG, "isGooglePlayServicesAvailable$result")
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Built lazily once, and although the type is nullable, the value is never null.
         */
        val instance: FcmTokenManager? by lazy {
            FcmTokenManager()
        }

        private const val TAG = "jdoe"

    }
}

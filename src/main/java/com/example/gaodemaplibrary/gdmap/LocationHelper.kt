/*
 * Wraps an AMapLocationClient set up for a single high-accuracy fix. The constructor builds the
 * client and its options. setLocationListener stores the listener so it can be reattached.
 * startLocation applies the options and starts. stopLocation destroys the client, and the next
 * startLocation builds a fresh one.
 */
package com.example.gaodemaplibrary.gdmap

import android.content.Context
import android.util.Log
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class LocationHelper(context: Context) {

    private var locationClient: AMapLocationClient? = null
    private var clientOption: AMapLocationClientOption? = null
    private var locationListener: AMapLocationListener? = null
    /**
     * Only the application context is kept, so the helper holds no reference to the caller's own
     * context.
     */
    private val appContext: Context = context.applicationContext

    init {
        locationClient = AMapLocationClient(appContext)
        clientOption = AMapLocationClientOption().apply {
            // The client returns one fix and then stops. The 2000 ms interval is set alongside
            // this.
            isOnceLocation = true
            isOnceLocationLatest = true
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            interval = 2000
        }
    }

    /**
     * ✅ 返回 this，支持链式调用
     */
    fun setLocationListener(locationListener: AMapLocationListener): LocationHelper {
        this.locationListener = locationListener
        locationClient?.setLocationListener(this.locationListener)
        return this
    }

    fun startLocation() {
        // After stopLocation the client is null, so a new client is built and the stored listener,
        // if any, is attached again.
        if (locationClient == null) {
            locationClient = AMapLocationClient(appContext)
            locationListener?.let { locationClient!!.setLocationListener(it) }
        }
        locationClient!!.setLocationOption(clientOption)
        locationClient!!.startLocation()
        Log.d("map","启动定位 startLocation")
    }

    /**
     * This also destroys the client. Later starts therefore build a new one and do not reuse this
     * one.
     */
    fun stopLocation() {
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
    }
}

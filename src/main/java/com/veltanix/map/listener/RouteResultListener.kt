package com.veltanix.map.listener

/**
 * z: 是否已打开导航；msg: 打开的包名或失败原因。
 */
interface RouteResultListener {
    fun onResult(z: Boolean, msg: String)
}

package com.veltanix.map.listener

/**
 * opened: 是否已打开导航；msg: 打开的包名或失败原因。
 */
interface RouteResultListener {
    fun onResult(opened: Boolean, msg: String)
}

package com.veltanix.map.launcher

/**
 * 打开指定包名的地图 App 进行导航。
 */
interface MapLauncher {
    fun launchMap(packageName: String)
}

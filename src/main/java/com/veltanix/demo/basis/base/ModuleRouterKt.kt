/*
 * Looks up services from other modules through ARouter by path and casts them to their interfaces.
 * A wrong type fails the cast, while a null result is passed on as null. Login and push lookups
 * return null when the app's meta-data marks it as international. The login service is cached
 * after its first non-null lookup, while map and push services are routed again on each call.
 */
package com.veltanix.demo.basis.base

import com.alibaba.android.arouter.launcher.ARouter
import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.push.BasePushProvider
import com.example.modelsbasislibrary.threelogin.ThreeLoginService

/**
 * 模块间的接口获取
 */

/**
 * 获取地图实现
 */
fun getMapUtils(explore: Boolean): MapUtils? =
        ARouter.getInstance()
                .build((if (explore) MapType.HereExplore else MapType.AMap).mapPath)
                .navigation() as MapUtils?

/**
 * 获取登录服务
 */
private var cachedLoginService: ThreeLoginService? = null
/**
 * If routing yields null, nothing is cached and the next call routes again. Once the result is
 * non-null, the same instance is returned on every later call.
 */
fun getLoginService(): ThreeLoginService? {
    if (cachedLoginService == null && !isInternational()) {
        cachedLoginService = ARouter.getInstance()
                .build("/UmLogin/UmLogin")
                .navigation() as ThreeLoginService?
    }

    return cachedLoginService
}

/**
 * 获取推送服务
 */
fun getPushService(): BasePushProvider? =
        if (isInternational()) null
        else ARouter.getInstance().build("/cn/push/jp").navigation() as BasePushProvider?

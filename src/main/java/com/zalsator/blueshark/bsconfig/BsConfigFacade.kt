/*
 * Picks region-dependent implementations from isInternational(), namely the push parameter
 * provider and the map utilities, while createHelper returns a new RequestBuilder on every call.
 */
package com.zalsator.blueshark.bsconfig

import com.example.modelsbasislibrary.map.MapUtils
import com.zalsator.blueshark.bsconfig.channelpush.ChannelPushParams
import com.zalsator.blueshark.bsconfig.googlepush.GooglePushParams
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.veltanix.demo.basis.base.getMapUtils

object BsConfigFacade {

fun createHelper(): RequestBuilder {
    return RequestBuilder()
}

fun createChannelParams(): PushParamsProvider =
    if (isInternational()) GooglePushParams() else ChannelPushParams()

/**
 * 获取地图工具，按是否国际版 [isInternational] 区分。
 */
fun getMapUtils(): MapUtils? = getMapUtils(isInternational())
}

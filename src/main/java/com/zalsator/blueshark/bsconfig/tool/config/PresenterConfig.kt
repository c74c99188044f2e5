/*
 * Builds a PresenterGetCarInfoBean for one bike by looking up its car data and mapping its
 * security mode to display text, keeping the raw mode too.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.R

fun presenterGetCarInfo(bikeId: Int): PresenterGetCarInfoBean {
    val car = getCarInfoData(bikeId)
    val mode = car?.security?.mode
    val str = getStr(mode)
    return PresenterGetCarInfoBean(car, str.first, str.second)
}

fun getStr(mode: Int?): Pair<String, Int?> {
    return Pair(when (mode) {
        SECUTITY_ALERT -> {
            getBsString(R.string.alert_open)
        }
        SECUTITY_DO_NOT_DISTURB -> {
            getBsString(R.string.do_not_open)
        }
        else -> {
            "未知模式" + mode
        }
    }, mode)
}

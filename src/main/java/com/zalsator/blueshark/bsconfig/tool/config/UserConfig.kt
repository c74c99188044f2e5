package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean

private val mAuthentication = Authentication.authentication
fun getChooseBidPos(
    isFiler: Boolean,
    list: List<CarInfoBean>? = null
) {

    var userBikes: List<CarInfoBean>? = list
    // 未传入车辆或为空时使用当前用户的车辆
    if (userBikes == null || userBikes.none()) {
        userBikes = getUserBikes()
    }

    // userBikes can still be null here when the user has no bike list.
    mAuthentication.getChooseBidPos(isFiler, userBikes)
}

private fun getUserBikes(): List<CarInfoBean>? {
    return mAuthentication.user?.userBikeList?.bikes
}

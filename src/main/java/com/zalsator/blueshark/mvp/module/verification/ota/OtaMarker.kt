package com.zalsator.blueshark.mvp.module.verification.ota

/**
 * <功能描述>车辆通信接口标志
 */
interface OtaMarker {

}

/*
 * Holds the binding, OTA and verification endpoint paths and a few shared flags, and re-exports a
 * set of BsConstants values under the same names so callers can use either object. The const
 * entries are inlined where they are used, the two @JvmField URLs are read once when this object
 * is first initialized, and currentBikeId reads and writes BsConstants on every access.
 */
package com.zalsator.blueshark.bsconfig

/**
 * 第二个配置入口：与 [BsConstants] 同名的项直接取自它，其余为车辆绑定、OTA 与验证相关的接口和值。
 */
object TrustAppConfig {
    const val URL_APP_CONFIG = BsConstants.URL_APP_CONFIG
    const val URL_CHECK_APP_VERSION = BsConstants.URL_CHECK_APP_VERSION
    const val URL_CHECK_SMSVC = BsConstants.URL_CHECK_SMSVC
    const val URL_SEND_SMSV = BsConstants.URL_SEND_SMSV
    const val URL_UNBIND_CAR = BsConstants.URL_UNBIND_CAR
    /**
     * Read from BsConstants once, when this object is first initialized, and exposed to Java as a
     * plain field.
     */
    @JvmField val URL_PRIVACY_POLICY = BsConstants.URL_PRIVACY_POLICY
    @JvmField val URL_USER_SERVICES_AGREEMENT = BsConstants.URL_USER_SERVICES_AGREEMENT
    const val BLE_CONNECT_SUCCESS = BsConstants.BLE_CONNECT_SUCCESS
    const val BLE_CONNECT_CLOSE = BsConstants.BLE_CONNECT_CLOSE
    const val USER_ID = BsConstants.USER_ID
    const val mainBatteryPosition = BsConstants.mainBatteryPosition
    /**
     * Not a copy: every read and write goes straight to BsConstants.currentBikeId, so both objects
     * always agree on the current bike.
     */
    var currentBikeId: Int
        get() = BsConstants.currentBikeId
        set(value) { BsConstants.currentBikeId = value }

    const val URL_GET_BIND_INFO = "/bind/info"
    const val URL_GET_BLE_SIGN = "/bind/sign"
    const val URL_UPDATE_BIND_INRO = "/bind/update"
    const val URL_UPDATE_CAR_INFO = "/bike/update"
    const val URL_CHANGE_BIKE_SECURITY = "/bike/security"
    const val URL_OTA_UPDATE = "/bike/ota"
    /**
     * Same values as the BsConstants VC types, so a verify type taken from either object compares
     * equal.
     */
    const val VERIFY_TYPE_PHONE = BsConstants.VC_TYPE_PHONE
    const val VERIFY_TYPE_EMAIL = BsConstants.VC_TYPE_EMAIL
    /** 双电池车型 */
    @JvmField var isDouble = false
    /** 升级指令下发失败的结果码 */
    const val upgradeSendFailedCode = -2
}

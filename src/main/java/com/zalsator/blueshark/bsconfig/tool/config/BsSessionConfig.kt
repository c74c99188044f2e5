package com.zalsator.blueshark.bsconfig.tool.config

import com.veltanix.retrofit.config.ConfigHelper
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.alert.AlertTool
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean

/**
 * 应用设置、登录状态与演示模式，供各界面直接调用。
 */
val appConfig: AppConfig
    @JvmName("appConfigValue") get() = AppConfig.getInstance()

fun getAppConfig(): AppConfig = AppConfig.getInstance()

val authentication: Authentication
    @JvmName("authenticationValue") get() = Authentication.authentication

fun getAuthentication(): Authentication = Authentication.authentication

/**
 * Each start begins without a session in memory (no user, phone, bike or token); the stored login
 * is restored later, once the store is open (Authentication.initUserInfo).
 */
fun checkUser() {
    BsConstants.currentUserId = -1
    BsConstants.currentPhone = ""
    BsConstants.currentBikeId = -1
    BsConstants.token = ""
}

/**
 * Points the HTTP layer at the stored api host of the chosen region. False while no region (and so
 * no host) has been chosen.
 */
fun initAppIp(): Boolean {
    val api = appConfig.httpIp
    if (api.isNullOrEmpty()) return false
    ConfigHelper.init(getContext()).setApiHost(api).markReady()
    return true
}

/** Demo mode: nobody is logged in, so the home shows the demo user and vehicles. */
fun isDemoStatus(): Boolean = !authentication.getUserLoginStatus()

val isDemoStatus: Boolean
    @JvmName("demoStatusValue") get() = isDemoStatus()

/** [callback] hears whether the app is in demo mode ("true" / "false"). */
fun registerAppIsDemo(callback: DataAnalysis.DataCallback, tag: String) {
    dataAnalyCenter().register(BsConstants.APP_IS_DEMO, tag, callback)
}

/** The user accepted the privacy policy. */
val appPrivacyPolicyStatus: Boolean
    get() = appConfig.appPrivacyPolicy

fun setAppPrivacyPilicyStatus(accepted: Boolean) {
    appConfig.appPrivacyPolicy = accepted
}

/** The notification-permission prompt is due. */
fun getIsShowPermission(): Boolean = appConfig.isShowPermission

fun setShowPermission() {
    appConfig.isShowPermission = true
}

fun setHidePermission() {
    appConfig.isShowPermission = false
}

/** The vehicle data bus. */
fun dataAnalyCenter(): DataAnalysis = DataAnalysis.getInstance()

/** [callback] hears the requests to open or close the home's drawer. */
fun registerMainOnControllDrawLayout(callback: DataAnalysis.DataCallback, tag: String) {
    dataAnalyCenter().register(BsConstants.APP_UPDATE_DRAWLAYOUT, tag, callback)
}

val alerTool: AlertTool
    @JvmName("alerToolValue") get() = AlertTool.getInstance()

fun getAlerTool(): AlertTool = AlertTool.getInstance()

/** Logs every stored user out and drops the session. */
fun extUser() {
    authentication.allUserExt()
}

/** The stored vehicle info of bike [bid] (from the real-time server), else its entry in the user's vehicle list, or null. */
fun getCarInfoData(bid: Int): CarInfoBean? = BsApplication.getDbHelper()?.findCarInfoByBikeId(bid)?.bikeInfo
    ?: homeUser(authentication.user)?.userBikeList?.bikes?.firstOrNull { it.bike_id == bid }

fun setCarInfoData(car: CarInfoBean) {
    BsApplication.getDbHelper()?.saveBikeInfo(car.bike_id, car)
}

/** The app's store (vehicle info, logins, alerts). */
val dbManger: com.zalsator.blueshark.bsconfig.db.dao.DbManager
    get() = BsApplication.getDbHelper()!!

/**
 * Sets the app up for a logged-in user ([isLogin]) or for the guest: for the guest the stored logins
 * and the session are dropped; either way the home hears whether the app is now in demo mode.
 */
fun initAppInfo(isLogin: Boolean) {
    if (!isLogin) extUser()
    dataAnalyCenter().send(BsConstants.APP_IS_DEMO, (!isLogin).toString())
}

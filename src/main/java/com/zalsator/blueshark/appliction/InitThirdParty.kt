/*
 * Sets up the app's libraries and services in two phases. initOnCreate loads config, ARouter, core
 * SDKs and popups, then hands the application to the login service; initDeferred starts crash
 * reporting and push, registers the push channel with the backend and attaches the application to
 * the login service again. Each phase calls its steps in a fixed order. getOrCreate keeps a single
 * shared instance in the companion object.
 */
package com.zalsator.blueshark.appliction

import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.example.common.AppContext
import com.example.modelsbasislibrary.push.PushInterface
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.initBikeIcs
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsPushIdBean
import com.zalsator.blueshark.ui.securitysettings.AlertActivity
import com.zalsator.bslibrarys.AlertPopupManager
import com.zalsator.bslibrarys.popu.AlertTool
import com.tencent.bugly.crashreport.CrashReport
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.getLoginService
import com.veltanix.demo.basis.base.getPushService
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.demo.basis.trust.utils.TrustHttpUtils
import com.veltanix.demo.basis.trust.utils.TrustLog
import com.veltanix.retrofit.config.ConfigHelper
import io.objectbox.android.AndroidObjectBrowser

class InitThirdParty(
    private val application: BsApplication
) {
    private val tag = InitThirdParty::class.java.simpleName

    companion object {
        private var instance: InitThirdParty? = null

        /**
         * The application passed on the first call is the one kept; later calls return that
         * instance and ignore their argument.
         */
        fun getOrCreate(application: BsApplication): InitThirdParty {
            if (instance == null) {
                instance = InitThirdParty(application)
            }
            return instance!!
        }
    }
    /**
     * The login service step uses BsApplication.getInstance(), not the constructor's application.
     * init then attachBaseApplication are skipped if either the service or that instance is null.
     */
    fun initOnCreate() {
        initAppConfig()
        initRouter()
        initPlaceholder()
        initCoreSdks()
        initPopup()
        FileLogger.logDebugTagged(tag,
            com.zalsator.blueshark.bsconfig.tool.config.appConfig.country
        )
        getLoginService()?.run {
            BsApplication.getInstance()?.run {
                init(this.applicationContext)
                attachBaseApplication(this)
            }
        }
    }
    /**
     * The login service gets attachApplication here only if the service and
     * BsApplication.getInstance() are both non-null, as in initOnCreate.
     */
    fun initDeferred() {
        initCrashReport()
        initReserved()
        initPush()
        logFcmPush()
        getLoginService()?.run {
            BsApplication.getInstance()?.run {
                attachApplication(this)
            }
        }
    }
    private fun logFcmPush() {
        FileLogger.logDebugTagged(tag, "fcm Push")
    }
    fun initCoreSdks() {
        initBikeIcs()
        AppContext.init(application)
        // umengChannel is null when the manifest has no meta-data bundle or no UMENG_CHANNEL key.
        BsConstants.umengChannel = application.packageManager.getApplicationInfo(
            application.packageName, PackageManager.GET_META_DATA
        ).metaData?.getString("UMENG_CHANNEL")
        initHttpCodeInfo()
        // The action is the package name plus ".bsalert", e.g. "com.zalsator.blueshark.bsalert".
        AlertPopupManager.getInstance().setAction(application.packageName + ".bsalert")
        // Each loaded country entry is logged as "name | code|dialCode"; a null list logs nothing.
        val list = com.veltanix.demo.basis.trust.utils.appcrash.DeviceInfo.loadCountryCodes()
        if (list != null) {
            for (item in list) {
                FileLogger.logDebugTagged(tag, "${item.countryName} | ${item.code}|${item.dialCode}")
            }
        }
        // Retrofit config debug mode follows the isAppTest flag, not the build type.
        ConfigHelper.setDebugMode(com.zalsator.blueshark.bsconfig.tool.config.isAppTest)
    }
    private fun initCrashReport() {
        // The Bugly app id depends on isInternational; the third argument turns on Bugly's debug
        // mode in both cases.
        if (com.zalsator.blueshark.bsconfig.tool.config.isInternational)
            CrashReport.initCrashReport(application, "BUGLY_APP_ID_INTERNATIONAL", true)
        else
        CrashReport.initCrashReport(application, "BUGLY_APP_ID_DOMESTIC", true)
    }
    private fun initPush() {
        // The extra map names the activity opened from a notification, e.g.
        // "com.zalsator.blueshark.PushActivity". getPushService() is called once per use, so a
        // null service skips each call.
        getPushService()?.initialize(
            application,
            application.applicationContext,
            hashMapOf("onNotifyMessageOpened" to application.packageName + ".PushActivity")
        )
        getPushService()?.setPushListener(PushCallbackLogger())
        // Runs after the logging listener is set, so registration can replace it.
        registerPushChannel()
    }

    /**
     * The channel's id (the push service's registration id, or the FCM token) is registered with the backend
     * under the user's token, now if it is known and whenever it arrives; its listener takes the place of the
     * logger that initPush sets. The home asks again once a rider has logged in (a guest's is refused).
     */
    fun registerPushChannel() {
        BsConfigFacade.createChannelParams().requestParams { BsHttpModel().queryPushId(it, PushIdLogger()) }
    }
    private class PushCallbackLogger : PushInterface.OnPushListener {
        override fun onReceive(message: String?) {
            Log.d("getPush:", "id:$message")
        }
    }
    /**
     * Only logs the outcome; a failed registration is not retried here.
     */
    private class PushIdLogger : ResultCallback<BsPushIdBean> {
        override fun resultData(bean: BsPushIdBean?, pos: Int?) {
            Log.d("getPush:", "registered: ${bean?.getState()}")
        }

        override fun resultError(msg: String) {
            Log.d("getPush:", "not registered: $msg")
        }
    }
    private fun initRouter() {
        // ARouter needs openLog and openDebug before init, and here they are on in every build.
        ARouter.openLog()
        ARouter.openDebug()
        registerRoutes()
        ARouter.init(application)
    }
    /**
     * Hands the route tables to ARouter before init, as the arouter-register plugin would: ARouter's own
     * services, then the app's groups, providers and interceptors.
     */
    private fun registerRoutes() {
        // register is a private static method of LogisticsCenter, so it is reached by reflection
        // and invoked with a null receiver.
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (name in arrayOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$app",
                "Providers\$\$TrustThereLoginLibrary", "Interceptors\$\$app")) {
            // Builds full class names such as
            // "com.alibaba.android.arouter.routes.ARouter$$Root$$app"; a missing name makes invoke
            // throw and stops startup.
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$" + name)
        }
    }
    private fun initAppConfig() {
        com.zalsator.blueshark.bsconfig.tool.config.initAppIp()
        // Debug builds and the dev channel enable logging and the ObjectBox browser
        if (com.zalsator.blueshark.bsconfig.tool.config.appConfig.isDebug || com.zalsator.blueshark.bsconfig.tool.config.getChannel("UMENG_CHANNEL") == "BS_DEV") {
            TrustLog.setAllEnabled(true)
            AndroidObjectBrowser(BsApplication.boxStore).start(application)
        } else {
            TrustLog.setAllEnabled(false)
        }
        // The tracker must be registered here so that getCurrentActivity, used in initPopup's
        // callback, can report the foreground activity.
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance())
        // The listener is set only above API 23; a failed request then shows the http_error_tx
        // toast, and success does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            TrustHttpUtils.getInstance(application).setListener(object : TrustHttpUtils.Listener {
                override fun onSuccess() {}
                override fun onError() {
                    com.zalsator.blueshark.bsconfig.tool.config.showBsToast(application.getString(R.string.http_error_tx))
                }
            })
        }
        com.zalsator.bslibrarys.alert.AlertTypes.setup(true)
    }
    private fun initPopup() {
        AlertTool.obtain(true).apply {
            setStateCallback { isOn ->
            }
            popCallback = { command ->
                if (ActivityLifecycleTracker.getInstance()?.getCurrentActivity() is AlertActivity) {
                }
            }
        }
    }
    /**
     * Both bodies are empty, so their steps in initDeferred and initOnCreate have no effect.
     */
    private fun initReserved() {}
    private fun initPlaceholder() {}
}

package com.zalsator.blueshark.bsconfig.tool.alert

import com.google.gson.Gson
import com.zalsator.blueshark.bsconfig.tool.config.alerTool
import com.zalsator.bslibrarys.bean.WebAlertBean
import com.veltanix.demo.basis.trust.utils.FileLogger

/**
 * Shows a vehicle alert that arrived as JSON ([WebAlertBean]): from a push's extras or from the
 * notification that opened the home screen.
 */
class AlertManager private constructor() {

    private val tag = "AlertManager"

    /** [fromNotification]: the user opened it from a notification. Text that is no alert is only logged. */
    fun showAlert(json: String, fromNotification: Boolean) {
        val bean = try {
            Gson().fromJson(json, WebAlertBean::class.java)
        } catch (e: Exception) {
            null
        }
        if (bean == null) {
            FileLogger.logDebugTagged(tag, "no alert: $json")
            return
        }
        FileLogger.logDebugTagged(tag, "alert ${bean.body.event} (notification: $fromNotification)")
        alerTool.showAlert(bean.body)
    }

    companion object {
        @get:JvmName("instanceValue")
        val instance: AlertManager by lazy { AlertManager() }

        fun getInstance(): AlertManager = instance
    }
}

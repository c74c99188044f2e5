package com.zalsator.blueshark.bsconfig.tool.alert

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.ALERT_NOTIFICATIION_KEY
import com.zalsator.blueshark.bsconfig.tool.config.context
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.bslibrarys.alert.AlertContent
import com.zalsator.bslibrarys.alert.AlertTypes
import com.zalsator.bslibrarys.bean.WebAlertBean
import com.zalsator.bslibrarys.popu.AlertTool
import com.veltanix.demo.basis.trust.utils.FileLogger
import org.json.JSONException

/**
 * Shows a vehicle alert that arrived as JSON ([WebAlertBean]): from a push's extras or from the
 * notification that opened the home screen. The alert tool dispatches it: order events to a
 * notification or their order screen, the others to the popup their pop value asks for.
 */
class AlertManager private constructor() {

    private val tag = "AlertManager"

    /**
     * [fromNotification]: the user opened it from a notification; an order event then opens its
     * order, and while the home is not running the home opens first and shows the alert. Text
     * that is no alert is only logged.
     */
    fun showAlert(json: String, fromNotification: Boolean) {
        if (fromNotification && !BsConstants.MAIN_HOME_IS_RUNNING) {
            context.startActivity(Intent(context, MainHomeActivity::class.java)
                .putExtra(ALERT_NOTIFICATIION_KEY, json).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        val body = try {
            Gson().fromJson(json, WebAlertBean::class.java)?.body
        } catch (e: JsonParseException) {
            null
        }
        if (body == null) {
            FileLogger.logDebugTagged(tag, "no alert: $json")
            return
        }
        FileLogger.logDebugTagged(tag, "alert ${body.event} (notification: $fromNotification)")
        AlertTypes.getAlertContents().getOrPut(body.event) { AlertContent(body.event, body.pop) }
        try {
            AlertTool.obtain(true).parseAndDispatch(json, fromNotification, R.drawable.popu_alert_priority_ic, null)
        } catch (e: JSONException) {
            FileLogger.logDebugTagged(tag, "no alert: $json ($e)")
        }
    }

    companion object {
        @get:JvmName("instanceValue")
        val instance: AlertManager by lazy { AlertManager() }

        fun getInstance(): AlertManager = instance
    }
}

/*
 * Builds the text an alert popup shows from a stored fault description and an optional alert body.
 * resolveText and resolveTextOrNull both read the body's ts in seconds and format it as hours and
 * minutes. They then write the caller's string and that time into the shared FaultInfoBean and ask
 * the bean for its content or info text. Because setTimeAndCarName changes the bean in place, a
 * later formatMessage call on the same bean sees the name and time from the last resolve. A
 * missing body or fault yields an empty string rather than null.
 */
package com.zalsator.bslibrarys.alert

import android.content.Intent
import com.zalsator.bslibrarys.R
import com.zalsator.bslibrarys.bean.FaultInfoBean
import com.zalsator.bslibrarys.bean.WebAlertBean

class AlertContent(
        private var eventId: Int,
        private var alertType: Int,
        private var intentData: Intent? = null,
        internal var faultInfo: FaultInfoBean? = null,
        private var bodyBean: WebAlertBean.BodyBean? = null
) {

    fun getAlertType(): Int {
        return alertType
    }

    fun resolveText(contentStr: String?): String {
        return resolveTitle(contentStr)
    }

    /**
     * The return type is nullable, but resolveSummary always returns a non-null String.
     */
    fun resolveTextOrNull(contentStr: String?): String? {
        return resolveSummary(contentStr)
    }

    private fun resolveSummary(contentStr: String?): String {
        return resolveContent(contentStr)
    }

    private fun resolveTitle(contentStr: String?): String {
        // The field is copied to a local so the smart cast holds, since a var property could
        // change between the check and the use.
        val info = faultInfo
        return if (info != null) {
            if (info.isTimeShown() && info.isBikeNameShown()) {
                resolveBadge(contentStr)
            } else {
                resolveLabel(contentStr)
            }
        } else {
            resolveLabel(contentStr)
        }
    }

    private fun resolveContent(contentStr: String?): String {
        val bodied = bodyBean ?: return emptyText
        // ts is given in seconds
        val formatted = AlertTypes.formatTime((bodied.ts.toLong() * 1000), timeFormat)
        val fi = faultInfo?.setTimeAndCarName(contentStr, formatted)
        // contentStr is stored as the car name. For example, ts 90 becomes 90000 ms before
        // formatting. With no fault set, ?. yields null and emptyText is returned.
        return fi?.formatInfo() ?: emptyText
    }

    private fun resolveBadge(contentStr: String?): String {
        val bodied = bodyBean ?: return emptyText
        val formatted = AlertTypes.formatTime((bodied.ts.toLong() * 1000), timeFormat)
        val fi = faultInfo?.setTimeAndCarName(contentStr, formatted)
        return fi?.formatContent() ?: emptyText
    }

    private fun resolveLabel(contentStr: String?): String {
        val bodied = bodyBean ?: return emptyText
        val formatted = AlertTypes.formatTime((bodied.ts.toLong() * 1000), timeFormat)
        val fi = faultInfo?.setTimeAndCarName(contentStr, formatted)
        return fi?.formatContent() ?: emptyText
    }

    fun getFaultInfo(): FaultInfoBean? {
        return faultInfo
    }

    fun setFaultInfo(faultInfoBean: FaultInfoBean?) {
        faultInfo = faultInfoBean
    }

    fun getBody(): WebAlertBean.BodyBean? {
        return bodyBean
    }

    fun setBody(bodyBean: WebAlertBean.BodyBean?) {
        this.bodyBean = bodyBean
    }

    /** The icon a popup shows for this alert. */
    fun getPriority(): Int = R.drawable.popu_alert_priority_ic

    companion object {

        /**
         * The pattern handed to AlertTypes.formatTime by every resolve method.
         */
        val timeFormat = "HH:mm"

        /** The pattern an alert's time is shown in when the title carries no bike name. */
        val defaultLang = "yyyy-MM-dd HH:mm"

        val emptyText = ""
    }
}

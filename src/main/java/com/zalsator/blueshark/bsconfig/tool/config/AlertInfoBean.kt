package com.zalsator.blueshark.bsconfig.tool.config

import android.content.Intent
import com.zalsator.blueshark.R
import com.zalsator.blueshark.ui.alert.BsFragmentActivity
import com.zalsator.bslibrarys.alert.AlertTypes

/**
 * intent defaults to null, so consumers must handle an alert without one.
 */
class AlertInfoBean (
    var event: Int,
    var ic: Int,
    var intent: Intent? = null
) {
}

/**
 * The alert list's entry per known event (AlertTypes): its icon and the page a tap opens, the
 * alert's detail (BsFragmentActivity with the event as ALERT_KEY).
 */
fun getAlertInfoMap(): Map<Int, AlertInfoBean> = AlertTypes.getAlertContents().keys.associateWith {
    AlertInfoBean(it, R.drawable.alert_item_event_ic, Intent(getContext(), BsFragmentActivity::class.java).putExtra(ALERT_KEY, it))
}

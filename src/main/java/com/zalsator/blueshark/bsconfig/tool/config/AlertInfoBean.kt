package com.zalsator.blueshark.bsconfig.tool.config

import android.content.Intent

/**
 * intent defaults to null, so consumers must handle an alert without one.
 */
class AlertInfoBean (
    var event: Int,
    var ic: Int,
    var intent: Intent? = null
) {
}

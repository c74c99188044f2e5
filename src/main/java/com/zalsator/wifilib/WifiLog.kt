/*
 * Debug-logs any value under one fixed tag, after an optional message.
 */
package com.zalsator.wifilib

import android.util.Log

fun Any.logDebug(msg: String = ""): Int = Log.d("ZalsaTorWifiManger", "${msg + " " + this}")

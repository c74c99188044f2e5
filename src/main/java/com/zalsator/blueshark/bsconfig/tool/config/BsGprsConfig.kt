package com.zalsator.blueshark.bsconfig.tool.config

/** Whether the vehicle's GPRS module is to be activated again on the next connection. */
var isReGprsActivate = false
    private set

fun setIsReGprsActivate(flag: Boolean) {
    isReGprsActivate = flag
}

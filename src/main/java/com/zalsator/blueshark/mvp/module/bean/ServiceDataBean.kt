package com.zalsator.blueshark.mvp.module.bean

/**
 * Holds a single mutable car type code with data-class equality.
 */
data class ServiceDataBean(var carType:Int)

/*
 * Mutable data class of alias, des, id, lat, lng, t and bid, compared by value.
 */
package com.zalsator.blueshark.mvp.module.bean

data class UsualAddressBean(
    var alias: String,
    var des: String,
    var id: Int,
    var lat: Double,
    var lng: Double,
    var t: Int,
    var bid:Int
)

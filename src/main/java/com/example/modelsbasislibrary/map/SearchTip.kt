package com.example.modelsbasislibrary.map

/**
 * 输入提示
 *
 */
data class SearchTip(
    val addressStr: String, //地址名称
    val name: String, //地址名称
    val lat: Double,  //纬度
    val lng: Double,   //经度
    val ext: String? = null //说明
)

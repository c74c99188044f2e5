package com.example.modelsbasislibrary.map

/**
 * 地址搜索
 * 通过关键字搜索地址
 */
data class SearchPoiItem(
    //关键字搜索地址
    val addressStr: String, //地址名称
    val name: String, //地址名称
    val lat: Double,  //纬度
    val lng: Double,   //经度
    val ext: String? = null, //说明
    val index: Int  //下标
)

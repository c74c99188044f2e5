package com.example.modelsbasislibrary.map

/**
 * 计算线路数据
 *
 */
data class SearchRoutesItem(
    val type: Int, val typeName: String? = null, val time: Long, val distance: Float
)

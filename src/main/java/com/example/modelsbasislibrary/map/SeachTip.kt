/*
 * Has SeachPoiItem's fields without index; data-class equality compares all five values.
 */
package com.example.modelsbasislibrary.map

data class SeachTip(
    val addressStr: String,
    val name: String,
    val lat: Double,
    val lng: Double,
    val ext: String? = null
)

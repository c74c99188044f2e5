/*
 * Immutable value holding an address, a name, a coordinate pair, optional ext text and an index.
 */
package com.example.modelsbasislibrary.map

data class SeachPoiItem(
    val addressStr: String,
    val name: String,
    val lat: Double,
    val lng: Double,
    val ext: String? = null,
    val index: Int,
)

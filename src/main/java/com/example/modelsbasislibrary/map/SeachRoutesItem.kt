/*
 * Immutable value pairing an integer type and optional label with a time and a distance.
 */
package com.example.modelsbasislibrary.map

data class SeachRoutesItem(
    val type: Int,
    val typeName: String? = null,
    val time: Long,
    val distance: Float
)

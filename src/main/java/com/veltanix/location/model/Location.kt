/*
 * Holds coordinates, a type code, optional user coordinates and a label.
 */
package com.veltanix.location.model

class Location(
    val lat: Double,
    val lon: Double,
    val type: Int,
    val userLat: Double? = 0.0,
    val userLong: Double? = 0.0,
    val locationType: String? = null
)

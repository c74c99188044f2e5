package com.zalsator.blueshark.bsconfig.tool.config

/**
 * A vehicle colour's icons: on the home card, in the add-vehicle list and in the vehicle centre.
 */
data class BikeIcsBean(val homeIc: Int, val addBikeIc: Int, val bikeCenterIc: Int)

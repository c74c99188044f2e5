package com.zalsator.blueshark.mvp.module.bean

/**
 * Pairs a right's name with an integer id; equality compares both.
 */
data class ServiceRightBean(
        var rightName: String,
        var rightResId: Int
)

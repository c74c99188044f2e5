package com.zalsator.blueshark.mvp.module.bean

/**
 * Pairs one question with its answer; both are non-null.
 */
data class ServiceInfoBean(
        var question:String,
        var answer:String
)

/*
 * Contract for a view that shows and hides a loading indicator.
 */
package com.veltanix.demo.basis.base

interface LoadingView {
    // 将loading从界面上显示或隐藏
    fun setLoading(pullToRefresh: Boolean)

    // 直接将loading从界面上隐藏
    fun hideLoading()
}

/*
 * Declares toggle on and off callbacks with the same shape as NotifySwitchView.
 */
package com.zalsator.blueshark.mvp.navigation

import com.veltanix.demo.basis.base.view.BaseView

interface NotifyToggleView : BaseView {
    fun onToggleOn(isAll: Boolean)
    fun onToggleOff(isAll: Boolean)
}

/*
 * Declares on and off callbacks that each carry the isAll flag.
 */
package com.zalsator.blueshark.mvp.navigation

import com.veltanix.demo.basis.base.view.BaseView

interface NotifySwitchView : BaseView {
    fun onSwitchOn(isAll: Boolean)
    fun onSwitchOff(isAll: Boolean)
}

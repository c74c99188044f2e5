/*
 * Single callback that delivers a nullable BsHttpBean to notification screens.
 */
package com.zalsator.blueshark.mvp.navigation

import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.veltanix.demo.basis.base.view.BaseView

interface NotifyHttpView : BaseView {
    fun onNotifyHttp(bean: BsHttpBean?)
}

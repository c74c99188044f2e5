/*
 * Presenter for the vehicle deletion activity, adding nothing to ProxyHolder.
 */
package com.zalsator.blueshark.ui.home.user.cars

import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

internal class VehicleDeletePresenter: ProxyHolder<BaseView>() {
  }

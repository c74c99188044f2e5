/*
 * Presenter for the update screen, adding nothing to ProxyHolder.
 */
package com.zalsator.blueshark.ui.home.user.cars.common

import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

class UpdatePresenter : ProxyHolder<BaseView>() {
}

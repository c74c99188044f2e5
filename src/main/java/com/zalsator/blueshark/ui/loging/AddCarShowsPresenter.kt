/*
 * Presenter for AddCarShowsActivity that adds nothing to ProxyHolder's BaseView handling.
 */
package com.zalsator.blueshark.ui.loging

import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

class AddCarShowsPresenter : ProxyHolder<BaseView>()

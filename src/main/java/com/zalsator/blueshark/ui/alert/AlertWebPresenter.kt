/*
 * Empty presenter created by AlertWebFragment to fill its base class's presenter slot.
 */
package com.zalsator.blueshark.ui.alert

import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

class AlertWebPresenter :ProxyHolder<BaseView>()

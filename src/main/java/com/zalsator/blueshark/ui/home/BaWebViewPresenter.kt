/*
 * Presenter for the web view activity; adds nothing to ProxyHolder.
 */
package com.zalsator.blueshark.ui.home

import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

class BaWebViewPresenter : ProxyHolder<BaseView>() {
}

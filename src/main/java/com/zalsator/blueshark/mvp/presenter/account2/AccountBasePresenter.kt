/*
 * An open presenter with no members of its own, whose ProxyHolder proxy is typed as
 * NotifyBaseView.
 */
package com.zalsator.blueshark.mvp.presenter.account2

import com.zalsator.blueshark.mvp.navigation.NotifyBaseView
import com.veltanix.demo.basis.base.presenter.ProxyHolder

open class AccountBasePresenter : ProxyHolder<NotifyBaseView>()

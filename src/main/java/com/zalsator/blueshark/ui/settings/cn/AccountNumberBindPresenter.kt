/*
 * A plain subclass of ThirdPartyBindPresenter, created by the bind activity.
 */
package com.zalsator.blueshark.ui.settings.cn

import com.zalsator.blueshark.mvp.presenter.account2.ThirdPartyBindPresenter

class AccountNumberBindPresenter : ThirdPartyBindPresenter()

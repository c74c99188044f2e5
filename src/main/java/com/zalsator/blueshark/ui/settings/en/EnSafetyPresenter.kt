/*
 * Supplies the safety screen an AccountBasePresenter without added behavior.
 */
package com.zalsator.blueshark.ui.settings.en

import com.zalsator.blueshark.mvp.presenter.account2.AccountBasePresenter

class EnSafetyPresenter internal constructor() : AccountBasePresenter()

/*
 * An empty subclass of VerifyCodePresenter, created for the privacy-by-bike screen.
 */
package com.zalsator.blueshark.ui.settings

import com.zalsator.blueshark.mvp.presenter.account2.VerifyCodePresenter

class PrivacyCarPresenter : VerifyCodePresenter() {
}

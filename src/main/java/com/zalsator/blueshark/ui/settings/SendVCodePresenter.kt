/*
 * An empty subclass of DeleteAccountPresenter, created for the code-entry screen.
 */
package com.zalsator.blueshark.ui.settings

import com.zalsator.blueshark.mvp.presenter.account2.DeleteAccountPresenter

class SendVCodePresenter : DeleteAccountPresenter() {
}

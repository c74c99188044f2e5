/*
 * Popup click handler that only dismisses the popup window passed to it.
 */
package com.zalsator.blueshark.ui.home.user.cars.common

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import razerdp.basepopup.BasePopupWindow

class PopupDismissListener : DialogHelper.DialogCallbacks.PopupClickListener {
    override fun onClickListener(view: BasePopupWindow) {
        view.dismiss()
    }
}

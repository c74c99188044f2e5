/*
 * A dialog click listener that ignores every click, for tips needing no action.
 */
package com.zalsator.blueshark.ui.settings.cn

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper

class EmptyClickListener : DialogHelper.DialogCallbacks.DialogClickListener {
    override fun onClickListener(confirm: Boolean) {

    }
}

package com.zalsator.blueshark.ui.map

import com.example.modelsbasislibrary.map.SearchRoutesItem
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper

/**
 * Popup click listener - sends the given route with the default option.
 */
class RoutePopupConfirmListener internal constructor(
    private val item: SearchRoutesItem,
    private val listener: RoutesResultListener
) : DialogHelper.DialogCallbacks.PopupClickListener {
    /**
     * The popup argument is ignored. No mode is passed, so sendNavigationBean's default applies.
     */
    override fun onClickListener(view: razerdp.basepopup.BasePopupWindow) {
        listener.activity.sendNavigationBean(item)
    }
}

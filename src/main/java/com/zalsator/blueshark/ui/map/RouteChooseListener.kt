package com.zalsator.blueshark.ui.map

import com.example.modelsbasislibrary.map.SearchRoutesItem
import com.zalsator.blueshark.bsconfig.tool.view.dialog.TrustRoutesChooseDialog

/**
 * Route selection listener for the trust routes dialog.
 *
 * Updates the navigation mode and refreshes the map's route highlight
 * when the user toggles between first/second routing options.
 * Sends the selected route on confirm.
 *
 * @param listener The enclosing [RoutesResultListener].
 * @param routes The list of available route options.
 */
class RouteChooseListener internal constructor(
    private val listener: RoutesResultListener,
    private val routes: MutableList<SearchRoutesItem>
) : TrustRoutesChooseDialog.RouteChooseCallback {

    override fun onFirstRouteClicked() {
        // navigationMode is the 0-based index into routes. It is also passed to onChooseRoutePath.
        listener.activity.navigationMode = 0
        listener.activity.mapUtils?.onChooseRoutePath(listener.activity.navigationMode)
    }

    override fun onSecondRouteClicked() {
        listener.activity.navigationMode = 1
        listener.activity.mapUtils?.onChooseRoutePath(listener.activity.navigationMode)
    }

    override fun onSendClicked() {
        // Converts the 0-based index into a 1-based mode: 0 sends 1, 1 sends 2. Any other value
        // falls back to navigationSetup.
        val selectedMode = when (listener.activity.navigationMode) {
            0 -> 1
            1 -> 2
            else -> listener.activity.navigationSetup
        }
        // routes must have an entry at navigationMode. A value outside its bounds throws
        // IndexOutOfBoundsException.
        listener.activity.sendNavigationBean(
            routes[listener.activity.navigationMode],
            selectedMode
        )
    }
}

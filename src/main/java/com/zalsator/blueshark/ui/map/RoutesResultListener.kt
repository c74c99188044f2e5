package com.zalsator.blueshark.ui.map

import com.example.modelsbasislibrary.map.ResultSearchRoutesListener
import com.example.modelsbasislibrary.map.SearchRoutesItem
import com.zalsator.blueshark.bsconfig.tool.config.formatKM
import com.zalsator.blueshark.bsconfig.tool.config.formatTime
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.view.dialog.TrustRoutesChooseDialog
import com.veltanix.demo.basis.trust.utils.FileLogger

/**
 * Receives route search results and route selection changes, and drives SendPositionActivity's
 * route popup or route choose dialog.
 */
class RoutesResultListener internal constructor(private val activity: SendPositionActivity) : ResultSearchRoutesListener {
    /**
     * updateSelection reads navigationMode after setNavigationMode, so the dialog shows whatever
     * the activity stored for pos.
     */
    override fun onResultRoutesPathPos(pos: Int) {
        activity.setNavigationMode(pos)
        activity.routesChooseDialog?.updateSelection(activity.navigationMode)
    }

    override fun onResultListener(isOk: Boolean, error: String?, beanList: MutableList<SearchRoutesItem>?) {
        FileLogger.logDebug("isOk:$isOk|error:$error|beanList:$beanList")
        activity.bottomSheetBehavior?.b(true)
        activity.bottomSheetBehavior?.d(5)
        val size = beanList?.size
        // Only one or two routes are handled; a null, empty or longer list skips both branches and
        // only hides the wait dialog.
        when (size) {
            1 -> {
                activity.setNavigationMode(0)
                activity.setRoutePopup(null)
                // navigationMode was just set to 0, so this reads the only route.
                val bean = beanList!![activity.navigationMode]
                activity.setRoutePopup(getGPPopup().showPopup(
                    activity.baseActivity,
                    activity.selectedPoi?.name,
                    formatTime(bean.time),
                    formatKM(bean.distance),
                    RoutePopupConfirmListener(bean, this)
                ))
                activity.routePopup?.b(activity.pendingAddressType)
            }

            2 -> {
                // With two routes, navigationSetup 2 preselects the second route; any other value
                // preselects the first.
                activity.setNavigationMode(if (activity.navigationSetup == 2) 1 else 0)
                activity.setRoutesChooseDialog(null)
                activity.setRoutesChooseDialog(
                    TrustRoutesChooseDialog.create(
                        activity,
                        activity.selectedPoi?.name,
                        beanList,
                        activity.navigationMode,
                        RouteChooseListener(this, beanList)
                    ).applyDefaults()
                )
                activity.routesChooseDialog?.setSelectedIndex(activity.pendingAddressType)
                activity.mapUtils?.onChooseRoutePath(activity.navigationMode)
            }
        }
        // Runs for every result, including errors and unhandled list sizes.
        activity.hideWaitDialog()
    }
}

/*
 * Turns route-search results into UI on a SendPositionActivity by writing its internal fields
 * directly. A result hides the bottom sheet, then one route opens a confirmation popup and two
 * routes open a choice dialog and tell mapUtils which path is selected. Any other count, including
 * a null list, opens nothing. Both the popup and the dialog use the activity's
 * routesDismissListener, and the wait dialog is closed after every result.
 */
package com.zalsator.blueshark.ui.map

import com.example.modelsbasislibrary.map.ResultSearchRoutesListener
import com.example.modelsbasislibrary.map.SearchRoutesItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zalsator.blueshark.bsconfig.tool.config.formatKM
import com.zalsator.blueshark.bsconfig.tool.config.formatTime
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.view.dialog.TrustRoutesChooseDialog
import com.veltanix.demo.basis.trust.utils.FileLogger

class RoutesResultListener internal constructor(internal val activity: SendPositionActivity) : ResultSearchRoutesListener {
    /**
     * updateSelection reads navigationMode after it is set to pos, so the dialog shows whatever
     * the activity stored for pos.
     */
    override fun onResultRoutesPathPos(pos: Int) {
        activity.navigationMode = pos
        activity.routesChooseDialog?.updateSelection(activity.navigationMode)
    }

    override fun onResultListener(isOk: Boolean, error: String?, beanList: List<SearchRoutesItem?>?) {
        FileLogger.logDebug("isOk:$isOk|error:$error|beanList:$beanList")
        activity.bottomSheetBehavior?.isHideable = true
        activity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        // When beanList is null, size is null and matches neither branch, so only the sheet is
        // hidden and the wait dialog closed.
        val size = beanList?.size
        when (size) {
            1 -> {
                // The index is reset to 0 before it is used below, so bean is always the only
                // route; a null entry there throws.
                activity.navigationMode = 0
                activity.secondaryPopup = null
                val bean = beanList!![activity.navigationMode]!!
                activity.secondaryPopup = getGPPopup().showPopup(
                    activity,
                    activity.selectedPoi?.name,
                    formatTime(bean.time),
                    formatKM(bean.distance),
                    RoutePopupConfirmListener(bean, this)
                )
                activity.secondaryPopup?.setOnDismissListener(activity.routesDismissListener)
            }

            2 -> {
                // A navigationSetup of 2 preselects the second route (index 1); any other value
                // preselects index 0.
                activity.navigationMode = if (activity.navigationSetup == 2) 1 else 0
                activity.routesChooseDialog = null
                activity.routesChooseDialog = (
                    TrustRoutesChooseDialog.create(
                        activity,
                        activity.selectedPoi?.name,
                        beanList!!.filterNotNull(),
                        activity.navigationMode,
                        RouteChooseListener(this, beanList!!.filterNotNull().toMutableList())
                    ).applyDefaults()
                )
                activity.routesChooseDialog?.setOnDismissListener(activity.routesDismissListener)
                // The same index goes to the dialog and to mapUtils, so both start on the same
                // route.
                activity.mapUtils?.onChooseRoutePath(activity.navigationMode)
            }
        }
        activity.hideWaitDialog()
    }
}

package com.zalsator.blueshark.ui.map

import com.example.modelsbasislibrary.map.MapUtils

/**
 * Lambda created while loading vehicle info; forwards the received string to the activity.
 */
internal class VehicleInfoLambda(
    private val utils: MapUtils?,
    private val activity: SendPositionActivity
) : (String?) -> Unit {
    /**
     * The city is passed through unchanged, including null.
     */
    override fun invoke(city: String?) {
        activity.searchCity = city
    }
}

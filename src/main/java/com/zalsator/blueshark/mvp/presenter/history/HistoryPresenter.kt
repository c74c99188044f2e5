package com.zalsator.blueshark.mvp.presenter.history

import com.zalsator.blueshark.bsconfig.tool.config.ConverToDate
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.homeUser
import com.zalsator.blueshark.mvp.ride.RideView
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import java.util.concurrent.TimeUnit

/**
 * The home's ride card: the chosen vehicle of the user (a guest's is the demo one) and the days it
 * has been with its rider since it was bound.
 */
class HistoryPresenter : ProxyHolder<RideView>() {

    private var tag: String = HistoryPresenter::class.java.canonicalName!!

    fun setTag(tag: String) {
        this.tag = tag
    }

    /** Reports the chosen vehicle's id, its days since binding and the binding time (ms); nothing without a vehicle. */
    fun loadStatus() {
        val bikes = homeUser(authentication.user)?.userBikeList?.bikes ?: return
        val bike = bikes.getOrNull(authentication.getChooseBidPos(true, bikes) ?: 0) ?: return
        val bound = ConverToDate(bike.binded_time)
        val days = if (bound > 0) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - bound).toInt() + 1 else 0
        proxy?.onRideStatus(bike.bike_id.toLong(), days, bound)
    }
}

package com.zalsator.blueshark.mvp.presenter.history

import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.ConverToDate
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.homeUser
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean
import com.zalsator.blueshark.mvp.module.g.RideDataApi
import com.zalsator.blueshark.mvp.module.g.RideDataApiImpl
import com.zalsator.blueshark.mvp.ride.RideView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import java.util.concurrent.TimeUnit

/**
 * The home's ride card and the ride history: the chosen vehicle of the user (a guest's is the demo one), the
 * days it has been with its rider since it was bound, and its ride data (times in seconds).
 */
class HistoryPresenter : ProxyHolder<RideView>() {

    private var tag: String = HistoryPresenter::class.java.canonicalName!!
    private val model: RideDataApi = RideDataApiImpl()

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

    /** The vehicle's rides in total. */
    fun loadSummary(bikeId: Long) =
        model.queryRideSummary(params(bikeId), reply { proxy?.onRideSummary(it) })

    /** The vehicle's figures from begin to end, in total and day by day. */
    fun loadTimeLevel(bikeId: Long, begin: Long, end: Long) =
        model.queryTimeLevel(params(bikeId, "begin_ts" to begin, "end_ts" to end), reply { proxy?.onTimeLevel(it) })

    /** The vehicle's rides from begin to end. */
    fun loadRides(bikeId: Long, begin: Long, end: Long) =
        model.queryRideReport(params(bikeId, "begin_ts" to begin, "end_ts" to end), reply { proxy?.onRideReport(it) })

    /** A guest asks with the demo token, as its demo vehicle was fetched. */
    private fun params(bikeId: Long, vararg period: Pair<String, Any>) =
        hashMapOf<String, Any>("bike_id" to bikeId, *period).apply { if (isDemoStatus()) put("isUseDemoToken", true) }

    /** Hands an accepted reply to the view; a refused one shows its message there. */
    private fun <T : HttpBsBaseBean<*>> reply(deliver: (T?) -> Unit) = object : ResultCallback<T> {
        override fun resultData(bean: T?, pos: Int?) {
            if (SessionManager.checkResponse(bean?.getState(), bean?.getState_info(), proxy)) deliver(bean)
        }

        override fun resultError(msg: String) {
            proxy?.showError(msg)
        }
    }
}

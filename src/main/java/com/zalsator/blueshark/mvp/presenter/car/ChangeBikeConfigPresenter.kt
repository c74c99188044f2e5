package com.zalsator.blueshark.mvp.presenter.car

import android.os.Handler
import android.os.Looper
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.KM
import com.zalsator.blueshark.bsconfig.tool.config.bleSendAndAwait
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.jetpack.getBikeViewModule
import com.zalsator.blueshark.mvp.contract.car.ControllCarView
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.user.ProfileUpdater
import com.zalsator.blueshark.mvp.module.user.ProfileUpdaterImpl
import com.zalsator.sharkbleclient.BleCommands
import com.zalsator.sharkbleclient.BleRequest
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * The vehicle's settings and controls: the user's unit saved with the profile and on this phone; over BLE the
 * vehicle's unit read and set (ConfigRequest), its clock synced (SyncRequest), and the control panel's commands
 * (lock and unlock: LockRequest; start: EnableRequest; find: PingRequest; seat bucket: SwitchRequest). Each request
 * waits for the vehicle's answer on a worker thread; the view hears the outcome on the main thread.
 */
class ChangeBikeConfigPresenter : ProxyHolder<ControllCarView>() {
    private val profileModel: ProfileUpdater = ProfileUpdaterImpl()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Reads the vehicle's configuration item [type] (1: its mileage unit) for [key] BsConstants.bikeUnitGetKey
     * (onUnitResult), or sets it to [value] for BsConstants.bikeUnitSetKey (onSetupResult; the unit set is then
     * stored as the vehicle's).
     */
    fun requestBikeConfig(type: Int, key: String, value: Int? = null) {
        if (key == BsConstants.bikeUnitSetKey && value != null) {
            send(BleCommands.ConfigRequest(byteArrayOf(type.toByte(), value.toByte()))) { answer, failure ->
                if (answer == true) getBikeViewModule().postBikeUnit(bid = TrustAppConfig.currentBikeId, unit = value)
                proxy.onSetupResult(answer == true, if (answer == true) null else failure)
            }
        } else {
            val request = BleCommands.ConfigRequest(byteArrayOf(type.toByte()))
            send(request) { answer, _ ->
                // the answer carries the value after the item: [1, value, 0]
                val unit = request.response?.takeIf { answer == true && it.size > 2 }?.get(1)?.toInt()
                proxy.onUnitResult(unit != null, unit)
            }
        }
    }

    /** Saves the user's unit ([map]: the profile's "user" with its mile_type) with the backend, then on this phone. */
    fun saveUserUnit(map: HashMap<String, Any>) {
        val unit = (map["user"] as? JSONObject)?.optInt("mile_type", KM) ?: KM
        proxy.showWaitDialog()
        profileModel.updateProfile(map, object : ResultCallback<BsHttpBean> {
            override fun resultData(bean: BsHttpBean?, pos: Int?) {
                proxy.hideWaitDialog()
                if (bean == null || !SessionManager.checkResponse(bean.state, bean.state_info, proxy)) return
                ViewModelHolder.mUserViewModel.updateBikeUnit(BsConstants.userId, unit)
                proxy.showToast(getBsString(R.string.setup_successful))
            }

            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }
        })
    }

    /** Sets the vehicle's clock (onSyncTimeResult). */
    fun syncBikeTime() = send(BleCommands.SyncRequest()) { answer, failure ->
        proxy.onSyncTimeResult(answer == true, if (answer == true) null else failure)
    }

    /** Locks the vehicle ([type] BsConstants.CTRL_LOCK or CTRL_LOCK_NO_VOICE) or unlocks it (CTRL_UNLOCK). */
    fun lockBike(type: Int) {
        val lock = type != BsConstants.CTRL_UNLOCK
        control(BleCommands.LockRequest(lock), if (lock) R.string.controll_locked else R.string.controll_unlocked)
    }

    /** Starts ([start]) or stops the vehicle. */
    fun startBike(start: Boolean) = control(BleCommands.EnableRequest(start), if (start) R.string.controll_started else R.string.controll_stopped)

    /** Has the vehicle signal where it is. */
    fun findBike(find: Boolean) = control(BleCommands.PingRequest(byteArrayOf(if (find) 1 else 0)), R.string.controll_found)

    /** Opens ([open]) the seat bucket. */
    fun openBucket(open: Boolean) = control(BleCommands.SwitchRequest(open), R.string.controll_bucket_opened)

    /** A control's outcome for the panel (onOperationResult): [done] when the vehicle accepted it, else why not. */
    private fun control(request: BleRequest, done: Int) = send(request) { answer, failure ->
        proxy.onOperationResult(answer == true, if (answer == true) getBsString(done) else failure)
    }

    /**
     * Sends [request] to the vehicle and hands [result] its answer (true accepted, false refused, null none) with the
     * words for a failure. With no link to the vehicle nothing is sent.
     */
    private fun send(request: BleRequest, result: (answer: Boolean?, failure: String) -> Unit) {
        if (BsConstants.bleStatus != BsConstants.BLE_STATUS_CONNECTED) {
            result(null, getBsString(R.string.controll_not_connected))
            return
        }
        thread {
            val answer = bleSendAndAwait(request)
            main.post { result(answer, getBsString(if (answer == false) R.string.controll_refused else R.string.controll_no_answer)) }
        }
    }
}

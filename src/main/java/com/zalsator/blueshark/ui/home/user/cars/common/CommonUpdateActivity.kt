/*
 * Shows the progress of a vehicle firmware update and keeps the user on the screen until it ends.
 * initViews registers three data-center listeners under TAG: OTA status frames, BLE disconnect and
 * BLE password check. onBeforeFinish unregisters them. Each OTA notice reads the shared frame in
 * BsConstants.deviceUpdateOtaInfo. Progress frames arm a timeout through onUpdateStart, basic
 * frames end in success and full frames end in failure. The flags counting, updateSuccess,
 * updateFailed and bleConnected decide which transitions may still run. A single
 * countdownDisposable slot holds either the update timeout or the refresh-button countdown.
 */
package com.zalsator.blueshark.ui.home.user.cars.common

import android.widget.ImageView
import android.widget.TextView
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.dataAnalyCenter
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.registerBleCheckPassWordSuccess
import com.zalsator.blueshark.bsconfig.tool.config.registerBleDissConnection
import com.zalsator.blueshark.bsconfig.tool.config.registerDeivecesUpdateInfo
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.zalsator.sharkbleclient.ota.StatusFrame
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.veltanix.demo.basis.trust.TrustTools
import io.reactivex.disposables.Disposable

/**
 *描述：通用ota升级
 **/
@Route(path = "/activity/BikeUpdateVersionActivity")
class CommonUpdateActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {

    /**
     * Key for both registering and unregistering the three listeners, so the two must use the same
     * value.
     */
    private val TAG = "CommonUpdateActivity"

    /**
     * Length of the refresh-button countdown started from baseResultOnClick.
     */
    private val countdownSeconds = 15

    private var updateType = BsConstants.DEFAULT_UPDATE_TYPE
    private var statusDisposable: Disposable? = null

    /**
     * Shared by the update timeout and the refresh countdown, so starting one disposes or replaces
     * the other.
     */
    private var countdownDisposable: Disposable? = null
    private var updateInfo: BikeUpdateInfoBean? = null
    /**
     * True while an update timeout is armed, which stops repeated progress frames from re-arming
     * it.
     */
    private var counting = false
    private var updateSuccess = false
    /**
     * Once true, later failure calls are ignored, and disconnect or password notices no longer
     * change the screen.
     */
    private var updateFailed = false
    /**
     * Seeded from the global BLE status in initData2, then flipped only by the disconnect and
     * password-check handlers.
     */
    private var bleConnected = false

    override fun getLayoutId(): Int = R.layout.activity_common_update

    override fun initData2(bundle: Bundle?) {
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.vehicle_upgrade)
        findViewById<View>(R.id.title_back_btn).visibility = View.GONE
        // Must be set before setLoadingState, which picks the connected or disconnected icon from
        // this flag.
        bleConnected = BsConstants.bleStatus == BsConstants.BLE_STATUS_CONNECTED
        findViewById<TextView>(R.id.tvCommonUpdateRefresh).isClickable = true
        // The animation starts at once, before any OTA frame has arrived.
        setLoadingState(true)
        setOnClick(findViewById<TextView>(R.id.tvCommonBackHome))
        setOnClick(findViewById<TextView>(R.id.tvCommonUpdateRefresh))

    }

    override fun onBeforeFinish() {
        // Unregisters with the same TAG used in initViews; onUpdateFailed also reaches this
        // method, so notices stop after a failure.
        dataAnalyCenter().unregister(BsConstants.BLE_UPDATE_DEVICES, TAG)
        dataAnalyCenter().unregister(BsConstants.BLE_CONNECT_CLOSE, TAG)
        dataAnalyCenter().unregister(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS, TAG)

        // Clears the shared frame. onUpdateFailed reads it for the error code before it calls this
        // method.
        BsConstants.deviceUpdateOtaInfo = null
        countdownDisposable?.dispose()
        if (countdownDisposable != null && !countdownDisposable!!.isDisposed) {
            countdownDisposable?.dispose()
            countdownDisposable = null
        }
        if (statusDisposable != null && !statusDisposable!!.isDisposed) {
            statusDisposable?.dispose()
            statusDisposable = null
        }
        // Stops the looping Lottie animation if it is still running.
        if (findViewById<LottieAnimationView>(R.id.lottieViewCommon).isAnimating) {
            findViewById<LottieAnimationView>(R.id.lottieViewCommon).cancelAnimation()
        }
    }

    override fun createPresenter(): ProxyHolder<BaseView> = UpdatePresenter()

    /**
     * Only this BaseView callback shows anything; the others below are left empty.
     */
    override fun showMessage(s: String?) {
        showBsToast(s)
    }

    override fun showWaitDialog(message: String?, cancelable: Boolean, tag: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun showToast(msg: String) {
    }

    override fun showError(msg: String) {

    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun initViews() {
        registerDeivecesUpdateInfo(TAG, otaListener)
        registerBleDissConnection(bleDisconnectListener, TAG)
        registerBleCheckPassWordSuccess(passwordCheckListener, TAG)
        updateType = intent.getIntExtra(BsConstants.KEY_UPDATE_TYPE, BsConstants.DEFAULT_UPDATE_TYPE)
        // A nullable cast, so a missing extra leaves updateInfo null instead of throwing.
        updateInfo = intent.getSerializableExtra(BsConstants.KEY_UPDATE_INFO) as BikeUpdateInfoBean?
        val wasteTime = updateInfo?.data?.estimated_time
        // Falls back to "5" when the bean, its data or estimated_time is null.
        findViewById<TextView>(R.id.tvCommonUpdateCount).text = getBsString(R.string.common_update_waste, "${wasteTime ?: "5"}")
        // Arms the timeout and loading UI right away, without waiting for the first progress
        // frame.
        onUpdateStart()

    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.tvCommonUpdateRefresh -> {
                // Refresh is only allowed while connected; otherwise a tip popup explains the
                // disconnection.
                if (bleConnected) {
                    // Disposes whatever the slot holds, including the update timeout, before the
                    // 15-step refresh countdown takes its place.
                    countdownDisposable?.dispose()
                    countdownDisposable = TrustTools<Any>().Countdown(
                        this,
                        findViewById<TextView>(R.id.tvCommonUpdateRefresh),
                        countdownSeconds,
                        R.string.common_update_refresh,
                        object : TrustTools.CountdownListener {
                            override fun showVoiceVerificationCode() {

                            }

                            override fun isFinshTimeListener() {
                                // When the refresh countdown ends, the button is hidden and the
                                // logout status text is shown.
                                showLogoutState()
                            }

                        })
                } else {
                    getGPPopup().showTipPopup(
                        getBsString(R.string.update_tip_title),
                        getBsString(R.string.common_ble_disconnection),
                        getBsString(R.string.i_understand),
                        PopupDismissListener()
                    )
                }
            }
            R.id.tvCommonBackHome -> {
                // Stops the pending countdown so its callback cannot fire after navigating away.
                countdownDisposable?.dispose()
                ArouterManager.navigateToMainHome(true)
            }
        }
    }

    private val otaListener = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            runOnUiThread {
                val otaInfo = BsConstants.deviceUpdateOtaInfo
                otaInfo?.let {
                    // Success and failure frames dispose the running countdown; progress frames
                    // keep it, and onUpdateStart arms it only when counting is false.
                    if (it.type != StatusFrame.TYPE_PROGRESS) countdownDisposable?.dispose()
                    // Frame types other than these three are ignored.
                    when (it.type) {
                        StatusFrame.TYPE_BASIC -> onUpdateSuccess()
                        StatusFrame.TYPE_FULL -> onUpdateFailed()
                        StatusFrame.TYPE_PROGRESS -> onUpdateStart()
                    }
                }
            }
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
        }
    }

    private val bleDisconnectListener = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            runOnUiThread {
                // A disconnect after success or failure leaves the final status on screen.
                if (!updateSuccess && !updateFailed) {
                    // 更新时蓝牙异常
                    onBleDisconnected()
                }
            }
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {

        }
    }

    private val passwordCheckListener = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            runOnUiThread {
                // A reconnect after success or failure does not reopen the refresh controls.
                if (!updateSuccess && !updateFailed) {
                    onPasswordChecked()
                }
            }
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {

        }
    }

    /**
     * Synchronized so that the counting check and set happen together.
     */
    @Synchronized
    private fun onUpdateStart() {
        if (!counting) {
            counting = true
            updateFailed = false
            // If this countdown finishes before onUpdateSuccess has set updateSuccess, the update
            // is reported as failed.
            countdownDisposable = TrustTools<Any>().setCountdown(
                300000
                , object : TrustTools.CountdownCallback {
                    override fun onFinish() {
                        if (!updateSuccess) onUpdateFailed()
                    }
                })
            setLoadingState(true)
            showStatusText(R.string.common_update_status_loading)
            findViewById<TextView>(R.id.tvCommonUpdateRefresh).visibility = View.GONE
            findViewById<TextView>(R.id.tvCommonBackHome).visibility = View.INVISIBLE
        }
    }

    private fun onUpdateSuccess() {
        updateSuccess = true
        updateFailed = false
        // Resets counting, so a later progress frame would arm the timeout and loading UI again.
        counting = false
        countdownDisposable?.dispose()
        setLoadingState(false)
        showStatusText(R.string.common_update_status_success)
        findViewById<TextView>(R.id.tvCommonUpdateRefresh).visibility = View.GONE
        findViewById<TextView>(R.id.tvCommonBackHome).visibility = View.VISIBLE
    }

    private fun onUpdateFailed() {
        // Both the timeout and a full frame can land here; only the first call updates the screen
        // and tears down.
        if (!updateFailed) {
            updateFailed = true
            counting = false
            setLoadingState(false)
            val otaInfo = BsConstants.deviceUpdateOtaInfo
            // Concatenates seNum and errorCode as text; for example, seNum 2 and errorCode 15 give
            // "215". With no frame, the fixed fallback is used.
            val s = if (otaInfo == null) "32" else "${otaInfo.seNum}${otaInfo.errorCode}"
            showStatusText(R.string.common_update_status_failed, s)
            findViewById<TextView>(R.id.tvCommonUpdateRefresh).visibility = View.GONE
            findViewById<TextView>(R.id.tvCommonBackHome).visibility = View.VISIBLE
            // Unregisters the listeners and clears the frame, so no later OTA notice can change
            // the failed state.
            onBeforeFinish()
        }
    }

    private fun onBleDisconnected() {
        // Acts only on a connected-to-disconnected change, so repeated disconnect notices are
        // ignored.
        if (bleConnected) {
            bleConnected = false
            // Clearing counting lets the next progress frame run onUpdateStart again, but the
            // running timeout is not disposed here.
            counting = false
            setLoadingState(false)
            showStatusText(R.string.common_update_status_ble_disconnect)
            findViewById<TextView>(R.id.tvCommonUpdateRefresh).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCommonBackHome).visibility = View.VISIBLE
        }
    }

    private fun onPasswordChecked() {
        // Acts only on a disconnected-to-connected change; it offers refresh and back-home instead
        // of resuming the loading state.
        if (!bleConnected) {
            bleConnected = true
            findViewById<TextView>(R.id.tvCommonUpdateRefresh).isClickable = true
            setLoadingState(false)
            findViewById<TextView>(R.id.tvCommonUpdateLoading).text = ""
            findViewById<TextView>(R.id.tvCommonUpdateRefresh).text = getBsString(R.string.refresh)
            findViewById<TextView>(R.id.tvCommonUpdateRefresh).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCommonBackHome).visibility = View.VISIBLE
        }
    }

    /**
     * Runs when the refresh countdown finishes; it resets the button text for the next time the
     * button is shown.
     */
    private fun showLogoutState() {
        findViewById<TextView>(R.id.tvCommonUpdateRefresh).visibility = View.GONE
        findViewById<TextView>(R.id.tvCommonUpdateRefresh).text = getBsString(R.string.refresh)
        showStatusText(R.string.common_update_status_logout)
    }

    /**
     * Passes an empty argument so the same formatted-string lookup serves strings both with and
     * without a placeholder.
     */
    private fun showStatusText(resourceId: Int) {
        findViewById<TextView>(R.id.tvCommonUpdateLoading).text = getBsString(resourceId, "")
    }

    private fun showStatusText(resourceId: Int, args: String) {
        findViewById<TextView>(R.id.tvCommonUpdateLoading).text = getBsString(resourceId, args)
    }

    private fun setLoadingState(show: Boolean) {
        // The icon is chosen from bleConnected on every call, even when the animation hides it.
        findViewById<ImageView>(R.id.im_ble_status)
            .setImageResource(if (bleConnected) R.drawable.icon_common_ble_connect else R.drawable.icon_common_ble_disconnect)
        if (show) {
            findViewById<LottieAnimationView>(R.id.lottieViewCommon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.im_ble_status).visibility = View.GONE
            // Loads and starts the animation only if it is not already playing, so repeated calls
            // do not restart it.
            if (!findViewById<LottieAnimationView>(R.id.lottieViewCommon).isAnimating) {
                findViewById<LottieAnimationView>(R.id.lottieViewCommon)!!.setAnimation("update_transmission_common.json")
                findViewById<LottieAnimationView>(R.id.lottieViewCommon)!!.repeatCount = LottieDrawable.INFINITE
                findViewById<LottieAnimationView>(R.id.lottieViewCommon)!!.loop(true)
                findViewById<LottieAnimationView>(R.id.lottieViewCommon)!!.playAnimation()
            }
        } else {
            findViewById<LottieAnimationView>(R.id.lottieViewCommon).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.im_ble_status).visibility = View.VISIBLE
            if (findViewById<LottieAnimationView>(R.id.lottieViewCommon).isAnimating) {
                findViewById<LottieAnimationView>(R.id.lottieViewCommon)!!.cancelAnimation()
            }
        }
    }

    // 升级过程中屏蔽返回键
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is consumed for every key action, so the screen can only be left through
        // findViewById<TextView>(R.id.tvCommonBackHome).
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the event, so the activity never handles Back.
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }


}

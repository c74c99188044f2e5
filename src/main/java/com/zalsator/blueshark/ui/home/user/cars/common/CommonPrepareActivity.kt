/*
 * Runs three pre-upgrade checks (ACC status, Bluetooth link, battery). Once all pass and the user
 * confirms, it sends the transfer request and hands off to the update-version screen.
 * startChecking resets the shared PrepareStatus and CheckingStatus flags, then after a delay asks
 * the presenter for results. These come back through onAccStatus, onBleStatus and onBatteryStatus,
 * and each of them calls updateButtons. Bluetooth connect and disconnect broadcasts keep
 * isBleConnect current, while device-update broadcasts mark the request as failed or progressing.
 * A progress frame after confirmation starts a 2-second countdown that opens the update screen,
 * and onDestroy cancels that countdown and unregisters the broadcasts.
 */
package com.zalsator.blueshark.ui.home.user.cars.common

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.animation.AnimationHelper
import com.zalsator.blueshark.bsconfig.tool.config.registerBleDissConnection
import com.zalsator.blueshark.bsconfig.tool.config.registerBleConnectionSuccess
import com.zalsator.blueshark.bsconfig.tool.config.registerDeivecesUpdateInfo
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.getBikeStatus
import com.zalsator.blueshark.bsconfig.tool.config.checkResult
import com.zalsator.blueshark.bsconfig.tool.config.startChecking
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.dataAnalyCenter
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.mvp.contract.cars.check.TransferCheckView
import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.zalsator.blueshark.mvp.presenter.check.TransferCheckPresenter
import com.zalsator.sharkbleclient.ota.StatusFrame
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.TrustTools
import io.reactivex.disposables.Disposable
import java.util.HashMap
import razerdp.basepopup.BasePopupWindow

/**
 * Registered with ARouter under this path; initViews reads INTENT_DATA_TYPE and INTENT_UPDATE_INFO
 * from the launching intent.
 */
@Route(path = "/activity/CommonPrepareActivity")
class CommonPrepareActivity : TrustMVPActivtiy<TransferCheckView, TransferCheckPresenter>(), TransferCheckView {
    /**
     * Returns a new TransferCheckPresenter on every call, so only the instance obtained through
     * createPresenter belongs to this screen.
     */
    fun getPresenterHelper(): TransferCheckPresenter {
        return TransferCheckPresenter()
    }

    override fun createPresenter(): TransferCheckPresenter {
        return getPresenterHelper()
    }


    /**
     * Serves both as the log tag and as the key under which the three DataAnalysis callbacks are
     * registered and later unregistered.
     */
    private val TAG = "CommonPrepareActivity"
    /**
     * Stays -1 when the intent has no INTENT_DATA_TYPE. It is passed to getBikeStatus and
     * requestTransfer, and forwarded to the update screen.
     */
    private var dataType = -1
    /**
     * Never read here except to be forwarded unchanged in the bundle built by navigateToUpdate.
     */
    private var bikeUpdateInfo: BikeUpdateInfoBean? = null

    /**
     * True from requestUpgrade until onCommandResult. While set, a Bluetooth reconnect does not
     * restart the checks.
     */
    private var isLoading = false
    /**
     * 检测空闲标识 默认为true
     */
    private var isCheckIdle = true
    /**
     * 检测项是否全部通过
     */
    private var isAllReady = false
    /**
     * 升降级成功与否的标识
     */
    private var isUpgradeSuccess: Boolean = false

    /**
     * Holds the most recent countdown so onDestroy can cancel a pending jump to the update screen.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * 需要转档的状态
     */
    private val prepareStatus by lazy {
        PrepareStatus()
    }

    private val checkingStatus by lazy {
        CheckingStatus()
    }

    /**
     * Pass or fail of each check. All three must be true before updateButtons enables the upgrade
     * button.
     */
    data class PrepareStatus(
            var isAccStatus: Boolean = false,
            var isBleStatus: Boolean = false,
            var isBatteryStatus: Boolean = false
    )

    /**
     * Whether each check has reported at all, whatever its outcome. All three true marks the round
     * idle again.
     */
    data class CheckingStatus(
            var isAccCheckFinish: Boolean = false,
            var isBleCheckFinish: Boolean = false,
            var isBatteryFinish: Boolean = false
    )


    /**
     * Set by onBleStatus and by the connect and disconnect broadcasts. The upgrade click reads it
     * both before opening the dialog and again inside it.
     */
    private var isBleConnect = false

    override fun getLayoutId() = R.layout.activity_common_prepare


    /**
     * Registers the three broadcast callbacks under TAG and routes the back, refresh and upgrade
     * buttons to baseResultOnClick. It also starts the looping header animation and fills in each
     * check row. The rows share the same child ids, so every lookup first finds the row container
     * and then the child inside it.
     */
    override fun initData2(savedInstanceState: Bundle?) {
        registerBleDissConnection(bleDisconnectCallback, TAG)
        registerBleConnectionSuccess(bleConnectCallback, TAG)
        registerDeivecesUpdateInfo(TAG, deviceUpdateCallback)
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.prepare_upgrade)
        setOnClickListeners(findViewById<View>(R.id.title_back_btn), findViewById<TextView>(R.id.tvCommonPrepareRefresh), findViewById<TextView>(R.id.tvCommonPrepareUpgrade))
        findViewById<LottieAnimationView>(R.id.transferCommonLottieView).setAnimation("update_transmission_high.json")
        findViewById<LottieAnimationView>(R.id.transferCommonLottieView).repeatCount = LottieDrawable.INFINITE
        findViewById<LottieAnimationView>(R.id.transferCommonLottieView).loop(true)
        findViewById<LottieAnimationView>(R.id.transferCommonLottieView).playAnimation()
        // 设置步骤1的图标, 文字
        findViewById<View>(R.id.checkCommonVehicleStarted).findViewById<ImageView>(R.id.ivCheckIcon)
                .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_transfer_start))
        findViewById<View>(R.id.checkCommonVehicleStarted).findViewById<TextView>(R.id.tvCheckTitle)
                .text = getString(R.string.vehicle_started)
        findViewById<View>(R.id.checkCommonVehicleStarted).findViewById<TextView>(R.id.tvCheckDescription)
                .text = getString(R.string.vehicle_started_tip)


        // 设置步骤2的图标, 文字
        findViewById<View>(R.id.checkCommonBleConnected).findViewById<ImageView>(R.id.ivCheckIcon)
                .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_transfer_bluetooth))
        findViewById<View>(R.id.checkCommonBleConnected).findViewById<TextView>(R.id.tvCheckTitle)
                .text = getString(R.string.vehicle_ble_connect)
        findViewById<View>(R.id.checkCommonBleConnected).findViewById<TextView>(R.id.tvCheckDescription)
                .text = getString(R.string.vehicle_ble_connect_tip)

        // 设置步骤3的图标, 文字
        findViewById<View>(R.id.checkCommonBatteryFull).findViewById<ImageView>(R.id.ivCheckIcon)
                .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_transfer_battery))
        findViewById<View>(R.id.checkCommonBatteryFull).findViewById<TextView>(R.id.tvCheckTitle)
                .text = getString(R.string.vehicle_battery_enough)
        findViewById<View>(R.id.checkCommonBatteryFull).findViewById<TextView>(R.id.tvCheckDescription)
                .text = getString(R.string.vehicle_battery_enough_tip)

    }

    override fun initViews() {
        // Falls back to -1 when either the intent or the extra is missing.
        dataType =  intent?.getIntExtra(BsConstants.INTENT_DATA_TYPE, -1) ?: -1
        // Null when the extra is absent. An extra of another type would make the cast throw
        // ClassCastException.
        bikeUpdateInfo = intent.getSerializableExtra(BsConstants.INTENT_UPDATE_INFO) as BikeUpdateInfoBean?
        this.startChecking()
    }

    /**
     * Any click id not listed below falls through to onBackPressed.
     */
    override fun baseResultOnClick(view: View) {
        when (view.id) {
            R.id.title_back_btn -> {
                onBackPressed()
            }
            R.id.tvCommonPrepareRefresh -> {
                this.startChecking()
            }
            R.id.tvCommonPrepareUpgrade -> {
                // Checked before the dialog, so a disconnected user sees the connecting message
                // instead of the upgrade prompt.
                if (!isBleConnect) {
                    showMessage(getBsString(R.string.vehicle_ble_connecting))
                    return
                }
                getGPPopup().showDialog(this, getBsString(R.string.update_tip_title), getBsString(R.string.common_upgrade_tip),
                        getBsString(R.string.not_to_upgrade), getBsString(R.string.confirm_2), object : DialogHelper.DialogCallbacks.DialogClickListener {
                    override fun onClickListener(isBtn1: Boolean) {
                        // Acts only when isBtn1 is false. isBleConnect is read again because a
                        // disconnect broadcast can clear it while the dialog is open.
                        // isUpgradeStarted is set before the request so that a later progress
                        // frame starts the countdown.
                        if (isBleConnect && !isBtn1) {
                            isUpgradeStarted = true
                            requestUpgrade()
                        }
                    }
                })
            }
            else -> onBackPressed()
        }
    }

    /**
     * 检查Acc状态
     */
    override fun onAccStatus(status: Boolean?) {
        runOnUiThread {
            // A missing bike status counts as isRstatus true, which fails the check. Example:
            // status true and isRstatus false passes; status true with no bike status fails;
            // status null fails.
            val isRStatus = getBikeStatus(dataType)?.isRstatus ?: true
            val isAccStatus = status == true && !isRStatus
            findViewById<View>(R.id.checkCommonVehicleStarted).findViewById<LottieAnimationView>(R.id.checkStatusLottieView)
                    .checkResult(isAccStatus)

            Log.d(TAG, "Acc status: $isAccStatus")
            prepareStatus.isAccStatus = isAccStatus
            checkingStatus.isAccCheckFinish = true
            updateButtons()
        }

    }

    /**
     * 检查蓝牙连接状态
     */
    override fun onBleStatus(status: Boolean?) {
        // Null and false both count as not connected, and they also clear isBleConnect, so an
        // upgrade click then only shows the connecting message.
        findViewById<View>(R.id.checkCommonBleConnected).findViewById<LottieAnimationView>(R.id.checkStatusLottieView)
                .checkResult(status == true)
        Log.d(TAG, "Ble status: $status")
        isBleConnect = status == true
        prepareStatus.isBleStatus = status == true
        checkingStatus.isBleCheckFinish = true
        updateButtons()
    }

    /**
     * 检查车辆电池状态
     */
    override fun onBatteryStatus(status: Boolean?) {
        // A null status is treated as not charged.
        val isBatteryCharged = status ?: false
        Log.d(TAG, "Battery status: $status")
        findViewById<View>(R.id.checkCommonBatteryFull).findViewById<LottieAnimationView>(R.id.checkStatusLottieView)
                .checkResult(isBatteryCharged)
        prepareStatus.isBatteryStatus = isBatteryCharged
        checkingStatus.isBatteryFinish = true
        updateButtons()
    }

    /**
     * 车辆命令返回结果 (成功或超时)
     */
    override fun onCommandResult(result: Int?) {
        runOnUiThread {
            // Only the timeout code produces a message. Any other result, including null, just
            // ends the loading state; moving to the update screen is left to deviceUpdateCallback.
            if (result != null && result == BsConstants.COMMAND_TIME_OUT) {
                showMessage(getBsString(R.string.upgrade_command_time_out))
            }
            isLoading = false
            applyLoading(isLoading)
        }
    }

    /**
     * Also writes the isLoading field. While loading, refresh is unclickable, the upgrade button
     * text is cleared and the spinner rotates. Otherwise the spinner is hidden and the shared
     * AnimationHelper animation is cancelled. The upgrade button's clickability is left unchanged.
     */
    private fun applyLoading(isLoading: Boolean) {
        this.isLoading = isLoading
        findViewById<TextView>(R.id.tvCommonPrepareRefresh).isClickable = !isLoading
        findViewById<TextView>(R.id.tvCommonPrepareUpgrade).text = if (isLoading) null else getBsString(R.string.start_upgrade)
        findViewById<View>(R.id.ivCommonPrepareLoading).visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            AnimationHelper.getInstance().withRotate(isReverse = false).start(findViewById<View>(R.id.ivCommonPrepareLoading))
        } else {
            AnimationHelper.getInstance().cancel()
        }
    }

    private fun requestUpgrade() {
        applyLoading(true)
        // When presenterOrNull is null, no request is sent.
        presenterOrNull?.requestTransfer(dataType, true)
    }

    /**
     * 获取车辆命令结果成功 开始倒计时2S 跳转页面
     */
    private fun startCountdown() {
        // Waits 2000 ms before navigating, and keeps the disposable so onDestroy can cancel it.
        countdownDisposable = TrustTools<Any>().setCountdown(2000L, object : TrustTools.CountdownCallback {
            override fun onFinish() {
                navigateToUpdate()
            }
        })
    }

    /**
     * Only clears isBleConnect. It neither reruns the checks nor resets the row results.
     */
    private val bleDisconnectCallback = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            isBleConnect = false
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {

        }

    }

    private val bleConnectCallback = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            runOnUiThread {
                isBleConnect = true
                // Restarts the checks only when the last round did not pass everything, no round
                // is running and no upgrade request is pending.
                if (!isAllReady && isCheckIdle && !isLoading) {
                    startChecking()
                }
            }
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {

        }
    }

    /**
     * 车辆升降级时的状态回调
     */
    private val deviceUpdateCallback = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            runOnUiThread {
                // Reads the type from the shared BsConstants.deviceUpdateOtaInfo rather than from
                // msg. TYPE_BASIC and unknown types are ignored.
                when (BsConstants.deviceUpdateOtaInfo?.type) {
                    StatusFrame.TYPE_BASIC -> {

                    }
                    // A full frame is handled as failure whether or not the user has confirmed.
                    StatusFrame.TYPE_FULL -> {
                        triggerUpgradeFailed()
                    }
                    // Progress counts only after confirmation. Each such frame starts another
                    // countdown and overwrites countdownDisposable.
                    StatusFrame.TYPE_PROGRESS -> {
                        if (isUpgradeStarted) {
                            startCountdown()
                        }
                    }
                    else -> {

                    }
                }
            }
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {

        }
    }


    /**
     * 指令失败的弹窗提示
     */
    private var isUpgradeStarted = false
    /**
     * Clears isUpgradeStarted, so further progress frames do not start a countdown until the user
     * confirms again. Closing the dialog runs a fresh round of checks.
     */
    private fun triggerUpgradeFailed() {
        isUpgradeStarted = false
        getGPPopup().showDialog(msg = getBsString(R.string.common_upgrade_command_failed_tip),
                btnText = getBsString(R.string.i_understand), listener = object : DialogHelper.DialogCallbacks.PopupClickListener {
            override fun onClickListener(view: BasePopupWindow) {
                view.dismiss()
                startChecking()
            }
        })
    }


    private fun startChecking() {
        // A round stays busy until all three results have arrived, so refresh and reconnect cannot
        // start an overlapping round.
        if (!isCheckIdle) {
            showBsToast("正在检测...")
            return
        }
        findViewById<View>(R.id.checkCommonVehicleStarted).findViewById<LottieAnimationView>(R.id.checkStatusLottieView)
                .visibility = View.INVISIBLE
        findViewById<View>(R.id.checkCommonBleConnected).findViewById<LottieAnimationView>(R.id.checkStatusLottieView)
                .visibility = View.INVISIBLE
        findViewById<View>(R.id.checkCommonBatteryFull).findViewById<LottieAnimationView>(R.id.checkStatusLottieView)
                .visibility = View.INVISIBLE

        // Stays disabled until updateButtons sees all three checks pass in this round.
        findViewById<TextView>(R.id.tvCommonPrepareUpgrade).isEnabled = false
        findViewById<TextView>(R.id.tvCommonPrepareUpgrade).isClickable = false



        // The flags are reset before the animations and presenter calls, so results left over from
        // the previous round cannot enable the button.
        isCheckIdle = false
        isAllReady = false

        prepareStatus.isAccStatus = false
        prepareStatus.isBleStatus = false
        prepareStatus.isBatteryStatus = false

        checkingStatus.isAccCheckFinish = false
        checkingStatus.isBleCheckFinish = false
        checkingStatus.isBatteryFinish = false

        findViewById<View>(R.id.checkCommonVehicleStarted).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).startChecking()
        findViewById<View>(R.id.checkCommonBleConnected).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).startChecking()
        findViewById<View>(R.id.checkCommonBatteryFull).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).startChecking()

        // The presenter calls start 1500 ms later, on the looper of the calling thread. Their
        // results come back through the three status callbacks.
        Handler().postDelayed({
            presenterOrNull?.watchBikeStatus()
            presenterOrNull?.loadTransferMode(HashMap())
            presenterOrNull?.watchBattery()
        }, 1500)

    }

    override fun showWaitDialog(msg: String?, isCancel: Boolean, tag: String?) {

    }

    override fun hideWaitDialog() {

    }

    override fun showToast(msg: String) {

    }

    override fun showError(msg: String) {

    }

    /**
     * The only view callback with an effect here; the wait dialog, toast and error callbacks above
     * do nothing.
     */
    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }


    /**
     * Enables the button once all three checks pass but never disables it; only startChecking does
     * that. Example: ACC pass, Bluetooth fail, battery pass leaves the button disabled but marks
     * the round idle, so refresh works again.
     */
    private fun updateButtons() {
        if (prepareStatus.isAccStatus && prepareStatus.isBleStatus && prepareStatus.isBatteryStatus) {
            isAllReady = true
            findViewById<TextView>(R.id.tvCommonPrepareUpgrade).isEnabled = true
            findViewById<TextView>(R.id.tvCommonPrepareUpgrade).isClickable = true
        }

        if (checkingStatus.isAccCheckFinish && checkingStatus.isBleCheckFinish && checkingStatus.isBatteryFinish) {
            isCheckIdle = true
        }
    }

    /**
     * 获取车辆命令结果成功 跳转页面
     */
    private fun navigateToUpdate() {
        runOnUiThread {
            // A later countdown finds the screen gone on already: the update screen opens once.
            if (isFinishing) return@runOnUiThread
            // Shows the success toast at most once per screen.
            if (!isUpgradeSuccess) {
                isUpgradeSuccess = true
                showMessage(getBsString(R.string.upgrade_command_success))
            }
            val bundle = Bundle().apply {
                putInt(BsConstants.INTENT_DATA_TYPE, dataType)
                putSerializable(BsConstants.INTENT_UPDATE_INFO, bikeUpdateInfo)
                // The update screen always receives isLoading as true.
                putBoolean("isLoading", true)
            }
            ARouter.getInstance().build("/activity/BikeUpdateVersionActivity").with(bundle).navigation()
            // Finishing leads to onDestroy, which unregisters the callbacks and disposes the
            // countdown.
            finish()
        }
    }


    /**
     * 注销回调 释放资源
     */
    private fun unregisterDataAnalysis() {
        // Cancels the pending countdown so a destroyed screen does not navigate. It then removes
        // TAG from the connect-success, connect-close and update-devices topics.
        countdownDisposable?.dispose()
        dataAnalyCenter().unregister(BsConstants.BLE_CONNECT_SUCCESS, TAG)
        dataAnalyCenter().unregister(BsConstants.BLE_CONNECT_CLOSE, TAG)
        dataAnalyCenter().unregister(BsConstants.BLE_UPDATE_DEVICES, TAG)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterDataAnalysis()
    }


}

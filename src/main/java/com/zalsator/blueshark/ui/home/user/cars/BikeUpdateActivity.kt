/*
 * Runs the pre-check and progress screen for a bike firmware update. initData2 builds four
 * checklist rows (BLE, battery, ACC, run state), registers update and device-info callbacks and
 * asks the bike for fresh status; presenter callbacks then set the matching flag, recolour the row
 * and re-evaluate the submit button. Confirming the start dialog sets isUpdating and sends the
 * upgrade command, after which frames read from the shared BsConstants.deviceUpdateOtaInfo are
 * routed to startUpdate, onUpdateSuccess or onUpdateFailed. isUpdating and updateStarted together
 * gate the progress dialog and the timeout, and onDestroy clears the shared OTA result and
 * unregisters both callbacks.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis.DataCallback
import com.zalsator.blueshark.bsconfig.tool.config.getBattryInfoData
import com.zalsator.blueshark.bsconfig.tool.config.getBikeStatus
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.registerDeivecesInfo
import com.zalsator.blueshark.bsconfig.tool.config.registerDeivecesUpdateInfo
import com.zalsator.blueshark.bsconfig.tool.config.sendBikeInfo
import com.zalsator.blueshark.bsconfig.tool.config.sendBikeStatus
import com.zalsator.blueshark.bsconfig.tool.config.sendBattryInfo
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.DialogClickListener
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.PopupClickListener
import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean
import com.zalsator.blueshark.mvp.presenter.BikePresenter
import com.zalsator.blueshark.mvp.contract.BikeUpdateView
import com.zalsator.sharkbleclient.ota.StatusFrame
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger
import io.reactivex.disposables.Disposable
import razerdp.basepopup.BasePopupWindow

class BikeUpdateActivity : TrustMVPActivtiy<BikeUpdateView, BikePresenter>(), BikeUpdateView {

    /**
     * Key under which both callbacks are registered and later unregistered, so it must stay
     * identical between initData2 and onDestroy.
     */
    private val canonicalName = BikeUpdateActivity::class.java.canonicalName!!
    /**
     * Falls back to DEFAULT_BIKE_ID when the launching intent carries no bike id, and is then used
     * for every status request and for the success navigation.
     */
    private var bikeId = BsConstants.DEFAULT_BIKE_ID
    /**
     * Fifth gate for the submit button and the start check; it starts true and nothing in this
     * class changes it.
     */
    private var isReady = true
    private val adapter = UpdateCheckAdapter()
    // 设备升级信息回调（处理升级结果）
    private val updateInfoCallback = object : DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            // The msg argument is not read; the result type comes from the shared
            // deviceUpdateOtaInfo, and nothing happens while that is null.
            runOnUiThread {
                // 检查固件升级结果
                BsConstants.deviceUpdateOtaInfo?.let { result ->
                    when (result.getType()) {
                        StatusFrame.TYPE_BASIC -> {
                            // 固件升级成功
                            onUpdateSuccess()
                        }
                        StatusFrame.TYPE_FULL -> {
                            // 固件升级失败
                            onUpdateFailed()
                        }

                        StatusFrame.TYPE_PROGRESS -> {
                            // 固件升级进行中
                            startUpdate()
                        }

                    }
                }

            }

        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
        }
    }

    private val deviceInfoCallback = object : DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            runOnUiThread {

            }
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
        }
    }


    // 蓝牙连接状态
    private var isNewBike = false
    private var isAccOn = false
    private var isBatteryOk = false
    private var isRunOk = false
    /**
     * True once the progress dialog and timeout have been created for the current run, so later
     * progress frames only refresh the dialog instead of stacking new ones.
     */
    private var updateStarted = false
    private var updateInfo: BikeUpdateInfoBean? = null

    private var timeoutDisposable: Disposable? = null
    private var loadingDisposable: Disposable? = null

    // 是否正在进行固件升级
    private var isUpdating = false

    override fun createPresenter(): BikePresenter {
        return getPresenterHelper()
    }


    /**
     * Listeners are registered before the send calls at the end so that replies to those requests
     * have a receiver.
     */
    override fun initData2(savedInstanceState: Bundle?) {
        // 注册设备升级信息及设备信息回调
        registerDeivecesUpdateInfo(canonicalName, updateInfoCallback)
        registerDeivecesInfo(canonicalName, deviceInfoCallback)

        setOnClick(findViewById<ImageView>(R.id.title_back_btn))
        setOnClick(findViewById<TextView>(R.id.update_submint_btn))
        findViewById<RecyclerView>(R.id.bn_recycler).run {
            adapter = this@BikeUpdateActivity.adapter
        }
        bikeId = intent.getIntExtra(BsConstants.INTENT_BIKE_ID, BsConstants.DEFAULT_BIKE_ID)
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.bike_update_config)
        this.isNewBike = BsConstants.bleConnectState == BsConstants.BLE_CONNECTED
        val items = mutableListOf<UpdateCheckAdapter.UpdateCheckItem>()
        // Row order fixes the adapter positions used by updateProgress elsewhere: 0 BLE, 1
        // battery, 2 ACC, 3 run state.
        items.add(
            UpdateCheckAdapter.UpdateCheckItem(
                name = getBsString(R.string.ota_ble_msg),
                iconRes = R.drawable.ota_ble_ic,
                status = if (this.isNewBike) BsConstants.CHECK_PASS else BsConstants.CHECK_WAIT,
                message = getBsString(R.string.ota_ble_msg2)
            )
        )
        items.add(
            UpdateCheckAdapter.UpdateCheckItem(
                name = getBsString(R.string.ota_battery_msg),
                iconRes = R.drawable.ota_battery_ic,
                status = BsConstants.CHECK_WAIT,
                message = getBsString(R.string.ota_battery_msg2)
            )
        )
        items.add(
            UpdateCheckAdapter.UpdateCheckItem(
                name = getBsString(R.string.ota_acc_msg),
                iconRes = R.drawable.ota_acc_ic,
                status = BsConstants.CHECK_WAIT,
                message = getBsString(R.string.ota_acc_msg2)
            )
        )
        items.add(
            UpdateCheckAdapter.UpdateCheckItem(
                name = getBsString(R.string.ota_is_run_msg),
                iconRes = R.drawable.ota_run_ic,
                status = BsConstants.CHECK_WAIT,
                message = getBsString(R.string.ota_is_run_msg2)
            )
        )
        adapter.setItems(items)
        getBattryInfoData(bikeId)?.let {
            val x = it.batt
            x?.let {
                for (it2 in it) {
                    val getStatus = it2.status
                    val getEleQty = getStatus.capacity
                }

            }

        }
        // Applies the cached bike status at once, then marks battery as failed until
        // onBatteryStatus reports true, before requesting fresh status, battery and bike info.
        onBikeStatus(getBikeStatus(bikeId))
        setBatteryStatus(false)
        sendBikeStatus(bikeId)
        sendBattryInfo(bikeId)
        sendBikeInfo(bikeId)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bike_update
    }

    override fun initViews() {
        // Supplies estimated_time for the progress dialog; when absent, the dialog text uses "5".
        updateInfo = intent.getSerializableExtra(BsConstants.INTENT_UPDATE_INFO) as BikeUpdateInfoBean?

        if (intent.getBooleanExtra("isLoading", false)) {
            loadingDisposable =
                TrustTools<Any>().setCountdown(500L, object : TrustTools.CountdownCallback {
                    override fun onFinish() {


                        isUpdating = true
                        startUpdate()
                        updateProgress(BsConstants.deviceUpdateOtaInfo?.getProgress() ?: 10)
                    }
                })


        }

    }


    /**
     * Only the back button and submit button are registered, so any click other than submit is the
     * back button and asks for exit confirmation.
     */
    override fun baseResultOnClick(view: View) {
        if (view.id == R.id.update_submint_btn) {
            isTranslucent()
        } else {
            showExitDialog()
        }
    }

    // 拦截返回键
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }

    fun getPresenterHelper(): BikePresenter {
        return BikePresenter()
    }

    /**
     * Each unmet condition, checked in the order BLE, ACC, run state, battery, ready, shows the
     * same toast; the start dialog opens only when all five hold.
     */
    private fun isTranslucent() {
        if (isNewBike) {
            if (isAccOn) {
                if (isRunOk) {
                    if (isBatteryOk) {
                        if (isReady) {
                            showStartDialog()
                        } else {
                            showMessage("没有完成全部条件")
                        }
                    } else {
                        showMessage("没有完成全部条件")
                    }
                } else {
                    showMessage("没有完成全部条件")
                }
            } else {
                showMessage("没有完成全部条件")
            }
        } else {
            showMessage("没有完成全部条件")
        }

    }


    /**
     * Recomputed after every flag change; the submit button is enabled at full opacity only when
     * all five conditions hold, otherwise disabled at half opacity.
     */
    private fun clearFixedOrientation() {
        val allReady = isNewBike && isAccOn && isRunOk && isBatteryOk && isReady
        findViewById<TextView>(R.id.update_submint_btn).apply {
            isEnabled = allReady
            alpha = if (allReady) 1f else 0.5f
        }
    }

    override fun onBleConnectResult(isConnect: Boolean) {
        runOnUiThread {
            FileLogger.logDebugTagged(canonicalName, "ble:连接结果:$isConnect")
            isNewBike = isConnect
            // Row 0 starts as PASS or WAIT in initData2; from here on it is only ever PASS or
            // FAIL.
            adapter.updateProgress(0, if (isNewBike) BsConstants.CHECK_PASS else BsConstants.CHECK_FAIL)
            clearFixedOrientation()
        }

    }

    override fun onBikeStatus(data: BikeStatusBean.BodyBean?) {
        updateBikeStatus(data)
    }

    override fun onBatteryStatus(status: Boolean) {
        setBatteryStatus(status)
    }

    /**
     * A null body leaves isAccOn and isRunOk unchanged but still refreshes the button. Run state
     * passes when getIsRstatus is false.
     */
    private fun updateBikeStatus(data: BikeStatusBean.BodyBean?) {
        runOnUiThread {
            data?.let {
                isAccOn = data.getIsAccOn()
                isRunOk = !data.getIsRstatus()
                adapter.updateProgress(2, if (isAccOn) BsConstants.CHECK_PASS else BsConstants.CHECK_FAIL)
                adapter.updateProgress(3, if (isRunOk) BsConstants.CHECK_PASS else BsConstants.CHECK_FAIL)
            }
            clearFixedOrientation()
        }

    }
    // 设置电池状态
    private fun setBatteryStatus(status: Boolean) {
        isBatteryOk = status
        adapter.updateProgress(1, if (status) BsConstants.CHECK_PASS else BsConstants.CHECK_FAIL)
        clearFixedOrientation()
    }

    // 退出弹窗
    private fun showExitDialog() {
        // The first button (yes_cancel) returns result code 1 with an isBlack extra and finishes;
        // the second button only closes the dialog and keeps the screen open.
        getGPPopup().showSelectDialog(
            getBsString(R.string.update_notice), getBsString(R.string.ext_update_notice),
            getBsString(R.string.yes_cancel), getBsString(R.string.continue_upgrading),
            object : DialogClickListener {
                override fun onClickListener(btn1: Boolean) {
                    if (btn1) {
                        val intent = Intent()
                        intent.putExtra("isBlack", true)
                        setResult(1, intent)
                        finish()
                    }
                }

            })
    }
    /**
     * Here the second button (continue_upgrading) is the start action. isUpdating is set before
     * the command is sent, so progress frames that follow are not ignored by startUpdate.
     */
    private fun showStartDialog() {
        getGPPopup().showSelectDialog(
            getBsString(R.string.update_notice), getBsString(R.string.start_update_notice),
            getBsString(R.string.yes_cancel), getBsString(R.string.continue_upgrading),
            object : DialogClickListener {
                override fun onClickListener(btn1: Boolean) {
                    val isUpStatus = updateInfo?.getData()?.need_update
                    // 继续升级按钮
                    if (!btn1) {
                        isUpdating = true

                        (getPresenterOrNull() as BikePresenter?)?.sendUpgradeCommand(bikeId, true)
                    }
                }

            })
    }

    // 开启升级
    @Synchronized
    private fun startUpdate() {
        if (isUpdating) {
            val needTime = updateInfo?.getData()?.estimated_time
            if (!updateStarted) {
                updateStarted = true

                timeoutDisposable =
                    TrustTools<Any>().setCountdown(300_000L, object : TrustTools.CountdownCallback {
                        override fun onFinish() {
                            onUpdateFailed(getBsString(R.string.update_failed_call))
                        }

                    })
                val t = BsConstants.deviceUpdateOtaInfo?.getProgress() ?: 0
                getGPPopup().showProgressDialog(
                    getBsString(
                        R.string.update_devices_progress,
                        t.toString()
                    ),
                    getBsString(
                        R.string.update_devices_time,
                        needTime?.toString() ?: "5"
                    ), t,
                    ""
                )
            } else {
                updateProgress()

            }
            // The title switches to the loading text on every accepted call, not only the first.
            findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.bike_update_loading)
        }
    }


    // 升级总进度

    private fun updateProgress(p: Int? = null) {

        runOnUiThread {
            val needTime = updateInfo?.getData()?.estimated_time
            BsConstants.deviceUpdateOtaInfo?.let {
                val t = p ?: it.getProgress()
                getGPPopup().updateProgressDialog(
                    getBsString(R.string.update_devices_progress, t.toString()),
                    getBsString(R.string.update_devices_time, needTime?.toString() ?: "5"), t
                )
            } ?: run {

                p?.let {
                    getGPPopup().updateProgressDialog(
                        getBsString(R.string.update_devices_progress, p.toString()),
                        getBsString(R.string.update_devices_time, needTime?.toString() ?: "5"), p
                    )

                }

            }

        }
    }

    /**
     * Guarded by isUpdating, so a second failure frame or a late timeout after the run has ended
     * does nothing. Resetting both flags lets a new start open a fresh dialog and timeout.
     */
    private fun onUpdateFailed(msg: String? = null) {
        if (isUpdating) {

            timeoutDisposable?.dispose()
            updateStarted = false
            isUpdating = false
            getGPPopup().dismissDialog()
            // Any dialog appears only when stored OTA info exists; otherwise a toast is shown,
            // even when a timeout message was passed in. Without msg, error code and description
            // are joined with no separator, e.g. code 3 and description d give 3d.
            BsConstants.deviceUpdateOtaInfo?.let { r ->
                if (msg != null) {
                    showFailDialog(msg)
                } else {
                    val eq = r.getErrorCode().toString()
                    val eeq = r.getErrorDesc()
                    showFailDialog("版本升级失败（$eq$eeq），请返回重试")
                }
            } ?: run {
                showMessage("错误码 为null ")
            }
        }
    }

    private fun showFailDialog(msg: String) {
        getGPPopup().showHintDialog(
            "版本升级失败",
            msg, getBsString(R.string.i_understand), PopupDismissListener(), this
        )
    }

    // 升级成功
    private fun onUpdateSuccess() {


        updateProgress(100)
        if (isUpdating) {
            timeoutDisposable?.dispose()
            updateStarted = false
            isUpdating = false
        }
        showSuccessDialog()

    }

    private fun showSuccessDialog() {
        getGPPopup().showHintDialog(null, getBsString(R.string.smart_vehicle_system_upgrade_success),
        getBsString(R.string.i_understand), object : PopupClickListener {
            // Confirming success opens the edit screen for the same bike and closes this one.
            override fun onClickListener(popupWindow: BasePopupWindow) {
                popupWindow.dismiss()
                val intent = Intent(this@BikeUpdateActivity, CarsEditActivity::class.java)
                intent.putExtra(BsConstants.INTENT_EDIT_BIKE_ID, bikeId)
                startActivity(intent)
                finish()
            }
        }, this)

    }

    fun showToast3(msg: String) {
        showMessage(msg)
    }

    /**
     * Presenter hooks for wait dialogs, toasts and errors do nothing on this screen; user messages
     * go through showMessage and the popup dialogs instead.
     */
    override fun showWaitDialog(hint: String?, cancel: Boolean, tag: String?) {
    }

    fun onUpdateInfoCallback(
        isSuccess: Boolean,
        msg: String?,
        data: BikeUpdateInfoBean?
    ) {
    }
    override fun showToast(msg: String) {
    }

    override fun showError(msg: String) {
    }

    override fun hideWaitDialog() {
    }

    /**
     * Used by the failure dialog, which only closes itself and leaves the activity open.
     */
    private class PopupDismissListener : PopupClickListener {
        override fun onClickListener(popupWindow: BasePopupWindow) {
            popupWindow.dismiss()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared OTA result so a later update screen does not start from a stale frame;
        // both countdowns are disposed so neither callback fires after destruction.
        BsConstants.deviceUpdateOtaInfo = null
        loadingDisposable?.dispose()
        timeoutDisposable?.dispose()
        DataAnalysis.getInstance().unregister(BsConstants.BLE_UPDATE_DEVICES, canonicalName)
        DataAnalysis.getInstance().unregister(BsConstants.topicPrefix + BsConstants.carInfoTopic, canonicalName)
    }


    override fun onActivityResult2(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {

    }


}

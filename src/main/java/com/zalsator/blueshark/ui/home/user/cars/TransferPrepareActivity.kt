/*
 * Prepares a vehicle for an over-the-air file transfer: the presenter runs three checks in turn
 * (vehicle started, Bluetooth connected, battery full), then a Bluetooth exchange reads the
 * upgrade state, Wi-Fi credentials and a socket address, and the phone joins that Wi-Fi. Two
 * main-looper handlers act as state machines whose message codes equal the current checkStep or
 * step value, so each callback moves the flow on by setting that field and posting it. Retry
 * counters cap each Bluetooth read at three attempts. Only with Wi-Fi joined and the battery check
 * passed does the start button hand the socket address, file list and update text to the transfer
 * screen.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.ble.command.callback.BleScanCallback
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.ToastUtil
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.*
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.tool.view.dialog.WaitDialogManager
import com.zalsator.blueshark.mvp.contract.cars.check.TransferCheckView
import com.zalsator.blueshark.mvp.presenter.check.TransferCheckPresenter
import com.zalsator.rxdownload.bean.TransferVersionBean
import com.zalsator.wifilib.WifiConnector
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import razerdp.basepopup.BasePopupWindow

/**
 * Registered under this ARouter path; the activity implements TransferCheckView itself, so the
 * presenter's check results arrive through the onAccStatus, onBleStatus and onBatteryStatus
 * overrides below.
 */
@Route(path = "/activity/TransferPrepareActivity")
class TransferPrepareActivity : TrustMVPActivtiy<TransferCheckView, TransferCheckPresenter>(), TransferCheckView {

    /**
     * Read from the launching intent and passed unchanged to sendOTAVersion with every version
     * request.
     */
    private var updateBMS: Boolean = false
    /**
     * Created in initViews only after the file list is validated; releaseAll checks isInitialized
     * before touching it.
     */
    private lateinit var otaUpgradeHandler: Handler
    /**
     * Built once in initBleCallbacks and set to null in releaseAll; the request methods return
     * silently once their callback is null, which ends any pending retry chain.
     */
    private var otaVersionCallback: BleScanCallback? = null
    private var wifiInfoCallback: BleScanCallback? = null
    private var socketInfoCallback: BleScanCallback? = null

    /**
     * wifiRetryCount and socketRetryCount are reset on every version request, while
     * versionRetryCount resets only on giving up or release, so it bounds the whole loop: up to
     * three version requests, each allowed three Wi-Fi reads and three socket reads.
     */
    private var versionRetryCount = 0
    private var wifiRetryCount = 0
    private var socketRetryCount = 0

    /**
     * Filled by wifiInfoCallback and socketInfoCallback; connectWifi needs both Wi-Fi values
     * non-empty, and the socket pair is forwarded to the transfer screen.
     */
    private var wifiName: String? = null
    private var wifiPassword: String? = null
    private var socketIp: String? = null
    private var socketPort: String? = null

    /**
     * fileList is kept as the raw JSON string for forwarding, while transferVersions holds its
     * parsed form only so initViews can check that it is non-empty.
     */
    private var updateContent: String? = null
    private var fileList: String? = null
    private var transferVersions: ArrayList<TransferVersionBean>? = null

    /**
     * Stage of the Wi-Fi flow and the code otaUpgradeHandler dispatches on: 3 reading version, 4
     * Wi-Fi info, 5 socket info, 6 joining. Failure callbacks repost the current value, so it is
     * also the retry target.
     */
    private var step = -1

    /**
     * Stage of the check list, doubling as checkHandler's message code: 0 to 2 for the three
     * checks, 8 once the battery passes, 9 while the attention page is shown; the Next button and
     * onBackPressed branch on it.
     */
    private var checkStep = -1
    private lateinit var checkHandler: Handler
    /**
     * bleConnected gates requestOtaVersion; checking blocks overlapping refreshes and is cleared
     * when any check fails or the battery result arrives; batteryFull keeps the last battery
     * result and gates Wi-Fi and the start button.
     */
    private var bleConnected = false
    private var checking = false
    private var batteryFull = false

    /**
     * Each check row and attention row reuses the same child ids, so each is looked up through its
     * parent and given its own icon and text; the screen starts with the check list shown and the
     * attention group hidden.
     */
    override fun initData2(bundle: Bundle?) {
        val title: TextView = findViewById(R.id.title_tx)
        title.text = getString(R.string.prepare_upgrade)
        setOnClickListeners(
            findViewById(R.id.title_back_btn),
            findViewById(R.id.tvCheckTransferRefresh),
            findViewById(R.id.tvCheckTransferNext),
            findViewById(R.id.viewAPConnect),
            findViewById(R.id.tvTransferStart)
        )
        // The transfer animation loops for as long as the screen is open.
        findViewById<LottieAnimationView>(R.id.transferLottieView).setAnimation("update_transmission_high.json")
        findViewById<LottieAnimationView>(R.id.transferLottieView).repeatCount = LottieDrawable.INFINITE
        findViewById<LottieAnimationView>(R.id.transferLottieView).loop(true)
        findViewById<LottieAnimationView>(R.id.transferLottieView).playAnimation()

        findViewById<View>(R.id.checkVehicleStarted).findViewById<ImageView>(R.id.ivCheckIcon).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_transfer_start))
        findViewById<View>(R.id.checkVehicleStarted).findViewById<TextView>(R.id.tvCheckTitle).text = getString(R.string.vehicle_started)
        findViewById<View>(R.id.checkVehicleStarted).findViewById<TextView>(R.id.tvCheckDescription).text = getString(R.string.vehicle_started_tip)

        findViewById<View>(R.id.checkBleConnected).findViewById<ImageView>(R.id.ivCheckIcon).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_transfer_bluetooth))
        findViewById<View>(R.id.checkBleConnected).findViewById<TextView>(R.id.tvCheckTitle).text = getString(R.string.vehicle_ble_connect)
        findViewById<View>(R.id.checkBleConnected).findViewById<TextView>(R.id.tvCheckDescription).text = getString(R.string.vehicle_ble_connect_tip)

        findViewById<View>(R.id.checkBatteryFull).findViewById<ImageView>(R.id.ivCheckIcon).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_transfer_battery))
        findViewById<View>(R.id.checkBatteryFull).findViewById<TextView>(R.id.tvCheckTitle).text = getString(R.string.vehicle_battery_enough)
        findViewById<View>(R.id.checkBatteryFull).findViewById<TextView>(R.id.tvCheckDescription).text = getString(R.string.vehicle_battery_enough_tip)

        findViewById<TextView>(R.id.tvAPTransferTitle).text = getBsString(R.string.vehicle_transfer_wifi)

        findViewById<View>(R.id.viewTransferAttentionVehicle).findViewById<TextView>(R.id.tvTransferAttentionContent).text = getString(R.string.transfer_attention_vehicle)
        findViewById<View>(R.id.viewTransferAttentionVehicle).findViewById<ImageView>(R.id.ivTransferAttentionLogo).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_transfer_attention_vehicle))

        findViewById<View>(R.id.viewTransferAttentionBattery).findViewById<TextView>(R.id.tvTransferAttentionContent).text = getString(R.string.transfer_attention_battery)
        findViewById<View>(R.id.viewTransferAttentionBattery).findViewById<ImageView>(R.id.ivTransferAttentionLogo).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_transfer_attention_battery))

        findViewById<View>(R.id.viewTransferAttentionBle).findViewById<TextView>(R.id.tvTransferAttentionContent).text = getString(R.string.transfer_attention_ble)
        findViewById<View>(R.id.viewTransferAttentionBle).findViewById<ImageView>(R.id.ivTransferAttentionLogo).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_transfer_attention_ble))

        findViewById<NestedScrollView>(R.id.nestedScrollViewTransferCheck).visibility = View.VISIBLE
        findViewById<Group>(R.id.groupTransferAttention).visibility = View.GONE
    }

    override fun initViews() {
        try {
            updateBMS = intent.getBooleanExtra("otaUpgradeUpdateBMS", false)
            updateContent = intent.getStringExtra("otaUpgradeUpdateContent") ?: ""
            fileList = intent.getStringExtra("otaUpgradeFileList") ?: ""
            transferVersions = Gson().fromJson(fileList, TransferVersionListType().type)
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

        // A null or empty version list ends the screen here, before the callbacks, handlers and
        // BLE listeners exist; that is why releaseAll guards both handlers with isInitialized.
        if (transferVersions == null || transferVersions!!.isEmpty()) {
            ToastUtil.getInstance().showToast(getBsString(R.string.transfer_file_data_exception))
            finish()
            return
        }

        initBleCallbacks()

        // Set before any check runs; onBatteryStatus reads 7 as "Wi-Fi flow not started yet".
        step = 7
        // Runs on the main looper, so BLE replies posted here are handled in order with UI work.
        // Codes 3 to 6 each start one Bluetooth or Wi-Fi action, and that action's result callback
        // picks the next code.
        otaUpgradeHandler = object : Handler(mainLooper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    3 -> {
                        requestOtaVersion()
                    }

                    4 -> {
                        requestWifiInfo()
                    }

                    5 -> {
                        requestSocketInfo()
                        Unit
                    }

                    6 -> {
                        connectWifi()
                        Unit
                    }

                    // Codes 10 and 11 come from version replies "1" and "2"; both show the same
                    // vehicle_upgrade_progress dialog and close the screen on confirm, without
                    // going on to Wi-Fi.
                    10 -> {
                        updateWifiState(wifiConnected)
                        DialogHelper.show(
                            getGPPopup(),
                            content = getBsString(R.string.vehicle_upgrade_progress),
                            confirmText = getBsString(R.string.i_understand),
                            listener = object : DialogHelper.DialogCallbacks.PopupClickListener {
                                override fun onClickListener(view: BasePopupWindow) {
                                    finish()
                                }
                            }
                        )
                        Unit
                    }

                    11 -> {
                        updateWifiState(wifiConnected)
                        DialogHelper.show(
                            getGPPopup(),
                            content = getBsString(R.string.vehicle_upgrade_progress),
                            confirmText = getBsString(R.string.i_understand),
                            listener = object : DialogHelper.DialogCallbacks.PopupClickListener {
                                override fun onClickListener(view: BasePopupWindow) {
                                    finish()
                                }
                            }
                        )
                        Unit
                    }

                    else -> {}
                }
            }
        }

        // Codes 0 to 2 each ask the presenter for one check after the 1500 ms delay set by the
        // caller; the matching view callback then starts the next. A failure anywhere stops the
        // chain until refreshChecks runs again.
        checkHandler = object : Handler(mainLooper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {
                        presenter.watchBikeStatus()
                        Unit
                    }

                    1 -> {
                        // checkStep 1 is only advanced by onBleStatus, so the reply to this
                        // request is handled there.
                        presenter.loadTransferMode(HashMap())
                        Unit
                    }

                    2 -> {
                        presenter.watchBattery()
                        Unit
                    }

                    //检测完成，开始连接WiFi
                    7 -> {
                        // Puts the Wi-Fi row into its checking state, then starts the flow at step
                        // 3 (version request) half a second later.
                        startWifiCheckStep()
                        step = 3
                        otaUpgradeHandler.sendEmptyMessageDelayed(step, 500)
                    }

                    // Reached from the Next button once checkStep is 8: swaps the check list for
                    // the attention page and sets 9 so Back returns to the list instead of
                    // leaving.
                    8 -> {
                        findViewById<NestedScrollView>(R.id.nestedScrollViewTransferCheck)?.visibility = View.GONE
                        findViewById<Group>(R.id.groupTransferAttention)?.visibility = View.VISIBLE
                        checkStep = 9
                    }

                    else -> {}
                }
            }
        }

        // releaseAll unregisters BLE_CONNECT_SUCCESS and BLE_CONNECT_CLOSE under the same logTag.
        registerBleConnectionSuccess(connectListener, logTag)
        registerBleDissConnection(disconnectListener, logTag)

        // First run of the check chain, starting at checkStep 0.
        refreshChecks()
    }

    /**
     * A connect event restarts the checks only while the battery check has not passed and no chain
     * is running, so a finished check list is not reset by a late connect.
     */
    private val connectListener = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            bleConnected = true
            if (!batteryFull && !checking) {
                refreshChecks()
            }
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
        }
    }

    /**
     * Only clears the flag; the next requestOtaVersion sees it and stops the Wi-Fi flow with a
     * toast.
     */
    private val disconnectListener = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            bleConnected = false
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
        }
    }

    /**
     * Blocks further taps on the Wi-Fi row while the flow runs; updateWifiState makes it tappable
     * again when a result leaves Wi-Fi disconnected.
     */
    private fun startWifiCheckStep() {
        wifiConnected = false
        findViewById<FrameLayout>(R.id.viewAPConnect).isClickable = false
        findViewById<TextView>(R.id.tvAPTransferTip).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.checkWiFiConnectLottieView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.checkWiFiConnectLottieView).startChecking()
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. A call while a chain is running
     * only shows a toast; otherwise it hides all three status views, disables Next, clears
     * batteryFull and starts check 0 after 1.5 s.
     */
    private fun refreshChecks() {
        runOnUiThread {
            if (checking) {
                showBsToast("正在刷新...")
                return@runOnUiThread
            }
            findViewById<View>(R.id.checkVehicleStarted).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).visibility = View.INVISIBLE
            findViewById<View>(R.id.checkBleConnected).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).visibility = View.INVISIBLE
            findViewById<View>(R.id.checkBatteryFull).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvCheckTransferNext).isEnabled = false
            findViewById<TextView>(R.id.tvCheckTransferNext).isClickable = false
            checking = true
            batteryFull = false
            findViewById<View>(R.id.checkVehicleStarted).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).startChecking()
            checkStep = 0
            checkHandler.sendEmptyMessageDelayed(checkStep, 1500)
        }
    }

    /**
     * Set only through updateWifiState and startWifiCheckStep; the Next and Start buttons, the
     * Wi-Fi row and onBackPressed all branch on it.
     */
    private var wifiConnected: Boolean = false

    /**
     * Returns early once the activity is finishing, since WifiConnector or handler callbacks may
     * arrive after finish. The Wi-Fi row is tappable again only when not connected, so the user
     * can retry.
     */
    private fun updateWifiState(isConnected: Boolean) {
        runOnUiThread {
            if (isFinishing) {
                return@runOnUiThread
            }
            wifiConnected = isConnected
            findViewById<FrameLayout>(R.id.viewAPConnect).isClickable = !isConnected
            findViewById<LottieAnimationView>(R.id.checkWiFiConnectLottieView).visibility = View.GONE
            findViewById<TextView>(R.id.tvAPTransferTip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAPTransferTip).text = getString(if (isConnected) R.string.ap_transfer_connected_tip else R.string.ap_transfer_disconnect_tip)
            findViewById<TextView>(R.id.tvAPTransferTip).setTextColor(ContextCompat.getColor(this, R.color.color_236BED))
            if (wifiConnected) {
                showBsToast(getBsString(R.string.ap_connected_success))
            }
        }
    }

    /**
     * Each callback turns a BLE reply into the next step value and posts it to otaUpgradeHandler;
     * a rejected reply reposts the unchanged step, and the request method's retry counter decides
     * when to fall back to step 3.
     */
    private fun initBleCallbacks() {
        otaVersionCallback = object : BleScanCallback {
            override fun onResult(result: Boolean, info: String?, msg: String?) {
                if (result && info != null && info.isNotEmpty()) {
                    // Reply "0" continues to Wi-Fi info, "1" and "2" post codes 10 and 11, and any
                    // other non-empty value posts nothing, so the flow stops there.
                    when (info) {
                        "0" -> {
                            step = 4
                            otaUpgradeHandler.sendEmptyMessageDelayed(step, 500)
                        }

                        "1" -> otaUpgradeHandler.sendEmptyMessage(10)
                        "2" -> otaUpgradeHandler.sendEmptyMessage(11)
                    }
                } else {
                    //仍在读取版本时重试
                    if (3 == step) {
                        otaUpgradeHandler.sendEmptyMessageDelayed(step, 500)
                    }
                }
            }
        }

        wifiInfoCallback = object : BleScanCallback {
            override fun onResult(result: Boolean, info: String?, msg: String?) {
                // Accepts the reply only when info has exactly 5 characters and msg exactly 8;
                // otherwise step stays 4.
                if (result && info != null && info.length == 5 && msg != null && msg.length == 8) {
                    wifiName = info
                    wifiPassword = msg
                    Log.d(logTag, "WiFiName=$wifiName")
                    step = 5
                }
                // Posted on both paths: with step 5 it moves on to the socket read, and with step
                // still 4 it retries requestWifiInfo.
                otaUpgradeHandler.sendEmptyMessageDelayed(step, 500)
            }
        }

        socketInfoCallback = object : BleScanCallback {
            override fun onResult(result: Boolean, info: String?, msg: String?) {
                // Needs a 4-character port in msg, while info may be null or any non-empty string
                // and is stored as the IP as is. Success posts step 6 at once; failure reposts
                // step 5 after 500 ms.
                if (result && (info == null || info.isNotEmpty()) && msg != null && msg.length == 4) {
                    socketIp = info
                    socketPort = msg
                    step = 6
                    otaUpgradeHandler.sendEmptyMessage(step)
                } else {
                    otaUpgradeHandler.sendEmptyMessageDelayed(step, 500)
                }
            }
        }
    }

    /**
     * TypeToken subclass that keeps the generic element type, so Gson can build an ArrayList of
     * TransferVersionBean despite type erasure.
     */
    class TransferVersionListType : TypeToken<ArrayList<TransferVersionBean>>()

    /**
     * Zeroes the Wi-Fi and socket counters so each version attempt gets fresh tries for both
     * reads. Once versionRetryCount reaches 3 it resets the counter and shows the disconnect
     * dialog instead of sending, which ends the flow until the Wi-Fi row is tapped again.
     */
    private fun requestOtaVersion() {
        /**
         * Without a Bluetooth link the flow stops here and the Wi-Fi row is made tappable again.
         */
        if (!bleConnected) {
            showBsToast(getBsString(R.string.vehicle_ble_connecting))
            updateWifiState(false)
            return
        }
        wifiRetryCount = 0
        socketRetryCount = 0
        if (versionRetryCount >= 3) {
            versionRetryCount = 0
            updateWifiState(false)
            DialogHelper.show(
                getGPPopup(),
                content = getBsString(R.string.transfer_wifi_disconnect_tip),
                confirmText = getBsString(R.string.i_understand)
            )
            return
        }
        /**
         * A null callback means releaseAll has run, so the chain ends silently.
         */
        val callback = otaVersionCallback ?: return
        versionRetryCount += 1
        sendOTAVersion(callback, updateBMS)
    }

    /**
     * After three failed reads the flow goes back to step 3, so the version is checked again
     * before another round: tries 1, 2 and 3 fail, the fourth call posts 3, and requestOtaVersion
     * resets wifiRetryCount to 0.
     */
    private fun requestWifiInfo() {
        if (wifiRetryCount >= 3) {
            step = 3
            otaUpgradeHandler.sendEmptyMessage(step)
            return
        }
        val callback = wifiInfoCallback ?: return
        wifiRetryCount += 1
        readWiFiInfo(callback)
    }

    /**
     * Same three-try rule as the Wi-Fi read, falling back to the version request.
     */
    private fun requestSocketInfo() {
        if (socketRetryCount >= 3) {
            step = 3
            otaUpgradeHandler.sendEmptyMessage(step)
            return
        }
        val callback = socketInfoCallback ?: return
        socketRetryCount += 1
        readSocketIpPort(callback)
    }

    /**
     * Joins the network with the credentials read over Bluetooth; if either is empty nothing is
     * done and the row keeps its checking animation. The connect result goes through
     * updateWifiState.
     */
    private fun connectWifi() {
        val name = wifiName
        val password = wifiPassword
        if (!name.isNullOrEmpty() && !password.isNullOrEmpty()) {
            WifiConnector.getInstance().init(getContext())
            WifiConnector.getInstance().connect(name, password) { isWiFiConnected, network ->
                Log.d(logTag, "isWiFiConnected=$isWiFiConnected")
                updateWifiState(isWiFiConnected)
            }
        }
    }

    /**
     * Click routing for the five views registered in initData2.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.title_back_btn -> onBackPressed()

            R.id.tvCheckTransferRefresh -> {
                refreshChecks()
            }

            // The row starts the Wi-Fi flow only after the battery check passed; while Wi-Fi is
            // already connected, taps do nothing.
            R.id.viewAPConnect -> {
                if (!wifiConnected) {
                    if (batteryFull) {
                        checkHandler.sendEmptyMessage(7)
                    } else {
                        showBsToast(getBsString(R.string.transfer_prepare_failed))
                    }
                }
            }

            // Posts the current checkStep, which is 8 after a passing battery check and opens the
            // attention page; without Wi-Fi the disconnect dialog is shown instead.
            R.id.tvCheckTransferNext -> {
                if (wifiConnected) {
                    checkHandler.sendEmptyMessageDelayed(checkStep, 300)
                } else {
                    DialogHelper.show(
                        getGPPopup(),
                        content = getBsString(R.string.transfer_wifi_disconnect_tip),
                        confirmText = getBsString(R.string.i_understand)
                    )
                }
            }

            // Final gate; checkStep 8 and the check-list view are restored before navigating to
            // the transfer screen and finishing this one.
            R.id.tvTransferStart -> {
                if (wifiConnected && batteryFull) {
                    checkStep = 8
                    findViewById<NestedScrollView>(R.id.nestedScrollViewTransferCheck).visibility = View.VISIBLE
                    findViewById<Group>(R.id.groupTransferAttention).visibility = View.GONE
                    ArouterManager.navigateToTransferFile(socketIp = socketIp, socketPort = socketPort, fileList = fileList, updateContent = updateContent)
                    finish()
                } else {
                    ToastUtil.getInstance().showToast(getBsString(R.string.transfer_prepare_failed))
                }
            }
        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * A null result counts as failure. Success schedules check 1 after 1.5 s with the Bluetooth
     * row animating; failure clears checking so a refresh can run again.
     */
    override fun onAccStatus(result: Boolean?) {
        val lottie = findViewById<View>(R.id.checkVehicleStarted).findViewById<LottieAnimationView>(R.id.checkStatusLottieView)
        lottie.checkResult(result == true)
        if (result == true) {
            checkStep = 1
            findViewById<View>(R.id.checkBleConnected).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).startChecking()
            checkHandler.sendEmptyMessageDelayed(checkStep, 1500)
        } else {
            checking = false
        }
    }

    /**
     * Success also sets bleConnected, which requestOtaVersion later requires.
     */
    override fun onBleStatus(result: Boolean?) {
        val lottie = findViewById<View>(R.id.checkBleConnected).findViewById<LottieAnimationView>(R.id.checkStatusLottieView)
        lottie.checkResult(result == true)
        if (result == true) {
            bleConnected = true
            checkStep = 2
            findViewById<View>(R.id.checkBatteryFull).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).startChecking()
            checkHandler.sendEmptyMessageDelayed(checkStep, 1500)
        } else {
            checking = false
        }
    }

    override fun onCommandResult(value: Int?) {
    }

    /**
     * On success checkStep becomes 8, and the Wi-Fi flow is started without a tap only if Wi-Fi is
     * not connected and step is still 7; since step never returns to 7, later passing checks leave
     * starting it to the Wi-Fi row. Either way checking is released and Next follows the result.
     */
    override fun onBatteryStatus(result: Boolean?) {
        runOnUiThread {
            val res = result == true
            val lottie = findViewById<View>(R.id.checkBatteryFull).findViewById<LottieAnimationView>(R.id.checkStatusLottieView)
            lottie.checkResult(res)
            if (res) {
                checkStep = 8
                if (!wifiConnected) {
                    if (step == 7) {
                        checkHandler.sendEmptyMessage(7)
                    }
                }
            }
            checking = false
            batteryFull = result == true
            findViewById<TextView>(R.id.tvCheckTransferNext).isEnabled = result == true
            findViewById<TextView>(R.id.tvCheckTransferNext).isClickable = result == true
        }
    }

    override fun createPresenter(): TransferCheckPresenter {
        return TransferCheckPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer_prepare_activity
    }

    override fun showToast(message: String) {
    }

    /**
     * Dismisses any current wait dialog first, then shows a new one only when cancel is true,
     * always under logTag.
     */
    override fun showWaitDialog(message: String?, cancel: Boolean, tag: String?) {
        hideWaitDialog()
        if (cancel) {
            WaitDialogManager.getInstance().showWait(supportFragmentManager, logTag)
        }
    }

    /**
     * A single shared Runnable, so hideWaitDialog allocates nothing per call and holds no activity
     * reference.
     */
    private object DismissDialogTask : Runnable {
        override fun run() {
            WaitDialogManager.getInstance().dismiss()
        }
    }

    /**
     * Does nothing when currentActivity is null; otherwise the dismiss runs on that activity's UI
     * thread.
     */
    override fun hideWaitDialog() {
        val activity = currentActivity
        activity?.runOnUiThread(DismissDialogTask)
    }

    override fun showError(message: String) {
    }

    override fun showMessage(msg: String?) {
    }

    /**
     * Used as the log tag, the listener registration tag and the wait-dialog tag, so releaseAll's
     * unregister calls match the registrations.
     */
    private val logTag: String = "TransferPrepareActivity"

    /**
     * Back first leaves the attention page (checkStep 9 back to 8). When Wi-Fi is connected, it
     * shows a wait dialog and finishes only after WifiConnector reports the disconnect; otherwise
     * it finishes at once.
     */
    override fun onBackPressed() {
        if (checkStep == 9) {
            checkStep = 8
            findViewById<NestedScrollView>(R.id.nestedScrollViewTransferCheck).visibility = View.VISIBLE
            findViewById<Group>(R.id.groupTransferAttention).visibility = View.GONE
            return
        }

        if (wifiConnected) {
            showWaitDialog(cancel = true)
            WifiConnector.getInstance().disconnect {
                showBsToast("wifi disconnect: $it")
                hideWaitDialog()
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * All cleanup goes through releaseAll before the screen finishes.
     */
    override fun onBeforeFinish() {
        releaseAll()
    }

    /**
     * Removes every pending handler message so no step or check fires afterwards, releases the
     * three BLE reads, sets the callbacks to null so the request methods return early, resets the
     * retry counters and unregisters the WifiConnector receiver.
     */
    private fun releaseAll() {
        dataAnalyCenter().unregister(TrustAppConfig.BLE_CONNECT_SUCCESS, logTag)
        dataAnalyCenter().unregister(TrustAppConfig.BLE_CONNECT_CLOSE, logTag)
        if (::otaUpgradeHandler.isInitialized) {
            otaUpgradeHandler.removeCallbacksAndMessages(null)
        }
        if (::checkHandler.isInitialized) {
            checkHandler.removeCallbacksAndMessages(null)
        }
        releaseOTAVersion()
        releaseReadWifiInfo()
        releaseReadSocketIpPort()
        otaVersionCallback = null
        wifiInfoCallback = null
        socketInfoCallback = null
        versionRetryCount = 0
        wifiRetryCount = 0
        socketRetryCount = 0
        WifiConnector.getInstance().unregisterReceiver()
    }

    companion object

}

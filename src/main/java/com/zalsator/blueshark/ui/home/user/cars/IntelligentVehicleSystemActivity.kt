/*
 * Runs the vehicle firmware update screen, from checking for updates through downloading files to
 * handing off to the transfer screen. initViews asks the presenter for updates, and showUpdateInfo
 * fills firmwareVersions and posts message 1, which attaches the download listener. Download
 * status reports drive the manual button, can auto-start a download with message 2, and make the
 * upgrade button appear once files are complete. A wifi broadcast receiver stops downloads when
 * wifi drops and resumes paused ones when it returns. Actions go through MessageHandler to the UI
 * thread, and onBeforeFinish tears down the receiver, the handler and the downloader.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dn.tim.lib_permission.annotation.Permission
import com.dn.tim.lib_permission.annotation.PermissionCanceled
import com.dn.tim.lib_permission.annotation.PermissionDenied
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.AppConfig
import com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.setTextString
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showToSystemPerssionDialog
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.mvp.module.bean.OTAUpdateBean
import com.zalsator.blueshark.mvp.presenter.check.OtaUpdatePresenter
import com.zalsator.blueshark.mvp.contract.vehicle.check.OtaUpdateView
import com.zalsator.blueshark.bsconfig.tool.ToastUtil
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.rxdownload.bean.FirmwareVersionBean
import com.zalsator.rxdownload.bean.TransferVersionBean
import com.zalsator.rxdownload.util.RxDownloadUtil
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.utils.FileLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Deleted
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Pending
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.manager.Status

/**
 *@Description:车辆系统升级
 */
@Route(path = "/activity/IntelligentVehicleSystemActivity")
class IntelligentVehicleSystemActivity : TrustMVPActivtiy<OtaUpdateView, OtaUpdatePresenter>(), OtaUpdateView {

    override fun initData2(savedInstanceState: Bundle?) {
        // 初始化视图
        findViewById<AppCompatTextView>(R.id.title_tx).text =
            getBsString(R.string.vehicle_system_upgrade)
        // Each view wired with setOnClick lands in baseResultOnClick, which switches on the view
        // id.
        findViewById<ImageView>(R.id.title_back_btn).setOnClick()
        findViewById<AppCompatTextView>(R.id.tvManualDownload).setOnClick()
        findViewById<AppCompatTextView>(R.id.tvAutoDownload).setOnClick()
        findViewById<AppCompatTextView>(R.id.tvClearUpdateFile).setOnClick()
        findViewById<AppCompatTextView>(R.id.tvUpgradeImmediately).setOnClick()

        // 设置AppBarLayout滚动监听器
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        // Shrinks and fades the update icon as the app bar collapses. For example, with
        // totalScrollRange 300 and verticalOffset -150, absOffset is 150 and alpha is 1 - 150/300
        // = 0.5; fully collapsed at -300 it reaches 0.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val absOffset = Math.abs(verticalOffset)
            val alpha =
                1f - (absOffset.toFloat() / appBarLayout.totalScrollRange.toFloat())
            findViewById<ImageView>(R.id.ivOTAUpdateIcon).apply {
                scaleX=alpha
                scaleY=alpha
                this.alpha=alpha
            }
        })

        // The adapter holds the same firmwareVersions list that showUpdateInfo clears and refills,
        // so items only appear after the update check returns.
        mVersionAdapter = FirmwareVersionAdapter(R.layout.item_ota_update_version, firmwareVersions)
        findViewById<RecyclerView>(R.id.recyclerViewUpdateVersion).apply {
            // Nested scrolling is off so the list does not scroll on its own inside the collapsing
            // layout.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(
                this@IntelligentVehicleSystemActivity,
                RecyclerView.VERTICAL,
                false
            )
            adapter = mVersionAdapter
        }
        // 启动时读取数据
        autoDownloadEnabled = AppConfig.getInstance().getUserOTAAutoDownloadStatus()
        // 设置开关的状态
        findViewById<Switch>(R.id.switchAutoDownload).isChecked = autoDownloadEnabled
        // 设置监听器，当开关状态改变时立即存储
        findViewById<Switch>(R.id.switchAutoDownload).setOnCheckedChangeListener { _, isChecked ->
            AppConfig.getInstance().setUserOTAAutoDownloadStatus(isChecked)
            // Keeps the in-memory flag in step with the stored setting; the status listener and
            // the wifi receiver read this flag, not the stored value.
            autoDownloadEnabled = isChecked
        }
        // The tip text is built with spans from the string resource rather than set as plain text.
        findViewById<AppCompatTextView>(R.id.tvAutoDownloadTip).text = setTextSpanneds(R.string.download_automatically_tip)
    }

    /**
     *初始化数据
     */
    override fun initViews() {
        // The handler must exist before the presenter replies, because showUpdateInfo posts
        // message 1 through it.
        messageHandler = MessageHandler(this)
        bikeId = intent.getIntExtra(BsConstants.EXTRA_BIKE_ID, -1)
        //发起请求检查更新
        var params = hashMapOf<String, Any>()
        // A missing extra leaves bikeId at -1, so any value of zero or below falls back to the
        // current bike id.
        params["bike_id"] = if (bikeId > 0) bikeId else BsConstants.currentBikeId
        presenter.checkUpdate(params)
    }

    /**
     * 点击事件
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.title_back_btn -> {
                onBackPressed()
            }

            R.id.tvAutoDownload -> {
                // Tapping the label flips the switch, which fires the switch's checked listener,
                // so the new value is stored the same way as a direct toggle.
                findViewById<Switch>(R.id.switchAutoDownload).isChecked =
                    !findViewById<Switch>(R.id.switchAutoDownload).isChecked
            }

            R.id.tvClearUpdateFile -> {
                // Clearing is offered only when the status is not Normal. Otherwise only a toast
                // appears.
                if (downloadUtil.mStatus !is Normal) {
                    //询问是否清除升级文件
                    DialogHelper.showDeleteDialogExecute(getGPPopup(), null,
                        getBsString(R.string.confirm_clear_update_file),
                        getBsString(R.string.cancel),
                        getBsString(R.string.confirm),
                        object : DialogHelper.DialogCallbacks.DialogClickListener {
                            //@params isBtn1: 是不是cancel按钮,是true,不是false
                            override fun onClickListener(isBtn1: Boolean) {
                                // isBtn1 is true for the cancel button, so only the confirm button
                                // posts message 4, which deletes all downloaded files.
                                if (!isBtn1) {
                                    messageHandler?.sendEmptyMessage(4)
                                }
                            }
                        }
                    )
                } else {
                    showBsToast(getBsString(R.string.clear_no_update_file))
                }
            }

            R.id.tvManualDownload -> {
                // Message 2 reaches startDownload on the UI thread through the handler.
                messageHandler?.sendEmptyMessage(2)
            }

            //升级
            R.id.tvUpgradeImmediately -> {
                // Once file paths have been serialized by onReceivedFileSavePath, later taps reuse
                // that JSON and go straight to the transfer screen.
                if (!firmwareListJson.isNullOrEmpty()) {
                    ArouterManager.navigateToTransferPrepare(
                        firmwareListJson.toString(),
                        findViewById<AppCompatTextView>(R.id.tvOTAUpdateContent)?.text.toString(),
                        hasCriticalUpdate
                    )
                } else {

                    // The button stays unclickable until onReceivedFileSavePath sets it clickable
                    // again and hides the wait dialog.
                    findViewById<AppCompatTextView>(R.id.tvUpgradeImmediately).isClickable =
                        false
                    CoroutineScope(Job()).launch {
                        showWaitDialog()
                        delay(300)
                        withContext(Dispatchers.Default) {
                            downloadUtil.getDownloadFilePath()
                        }
                        // Inside launch, this is the CoroutineScope, so this resolves to the
                        // scope's cancel, not the activity's cancel method; it ends the one-off
                        // Job after the path lookup returns.
                        this.cancel()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Dismisses a wait dialog left open when the user comes back, for example from the
        // transfer screen.
        val dialog = waitDialog
        if (dialog != null && (dialog.isVisible || dialog.isAdded)) {
            dialog.dismiss()
        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * 检查是否有网络
     * @return 是否可用
     */
    @SuppressLint("MissingPermission")
    fun isNetworkAvailable(): Boolean {
        val manager =
            getContext().getSystemService(ConnectivityManager::class.java)
        // Any active network counts, whatever its transport; it does not test whether that network
        // reaches the internet.
        val activeNetwork = manager.activeNetwork
        return activeNetwork != null
    }

    @Permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    private fun startDownload() {
        //判断是否可以下载
        if ((downloadUtil.mStatus is Normal || downloadUtil.mStatus is Deleted || downloadUtil.mStatus is Failed || downloadUtil.mStatus is Paused) && !isNetworkAvailable()) {
            showBsToast(getString(R.string.http_error_tx))
            // Returning here skips registering the wifi receiver as well as the download.
            return
        }
        //注册wifi状态广播,开始下载操作
        registerWifiReceiver()
        // manualDownload itself runs on the IO dispatcher; the UI thread hop only wraps the log
        // call and the launch.
        runOnUiThread {
            FileLogger.logDebugTagged(mTAG + "1", Thread.currentThread().name)
            // this.cancel() below cancels the launched coroutine's scope once manualDownload
            // returns.
            GlobalScope.launch(Dispatchers.IO) {
                downloadUtil.manualDownload()
                this.cancel()
            }
        }
    }

    /**
     * 注册wifi广播并监听下载状态
     */
    private fun initDownloadListener() {
        runOnUiThread {
            registerWifiReceiver()
            // The listener is given the firmware list, and its index arrays are positions in that
            // same list.
            downloadUtil.setDownloadListener(firmwareVersions, object : RxDownloadUtil.OnRxDownloadListener {
                override fun onStatusUpdate(status: Status) {
                    // Auto-start fires only on the first status report: statusReported is still
                    // false, the status is neither Completed nor Downloading, and the switch is on.
                    // statusReported is set true right after, so later status updates never restart
                    // the download from here.
                    if (!statusReported && status !is Completed && status !is Downloading && autoDownloadEnabled) {
                        // With the switch on, this also resumes a Paused or Failed download found
                        // on first report; the toast appears only for a fresh Normal start.
                        messageHandler?.sendEmptyMessage(2)
                        if (status is Normal) {
                            ToastUtil.getInstance().showToast(getBsString(R.string.download_auto_start_tip))
                        }
                    }
                    // Set after the check so that exactly one report, the first, can auto-start;
                    // the wifi receiver also waits for this flag.
                    statusReported = true
                    setStatusText(status)
                }

                // Also called from the download's worker thread (a manual start): the list is redrawn on the UI thread.
                override fun onDownloadProgressChanged(index: IntArray, status: Status) = runOnUiThread {
                    // Guards against progress that arrives before the list is filled or after it
                    // is cleared in onBeforeFinish.
                    if (mVersionAdapter.data.isEmpty()) {
                        return@runOnUiThread
                    }
                    // Positions past the end of the list are dropped. For example, with 3 items
                    // and index [0, 4], only item 0 gets the new status.
                    index.filter { mVersionAdapter.data.size > it }
                        .forEach { position ->
                            mVersionAdapter.data[position].status = status
                        }
                    // The whole list is redrawn, not just the changed rows.
                    mVersionAdapter.notifyDataSetChanged()
                }

                override fun onReceivedFileSavePath(list: ArrayList<TransferVersionBean>?) {
                    runOnUiThread {
                        if (list != null) {
                            if (list.isNotEmpty()) {
                                // 下载文件数与需要升级的固件数一致才开始传输
                                if (list.size == firmwareVersions.filter { it.need_update == BsConstants.NEED_UPDATE }.size) {
                                    // Stored so a later tap on the upgrade button can navigate
                                    // without looking up the paths again.
                                    firmwareListJson = Gson().toJson(list)
                                    ArouterManager.navigateToTransferPrepare(
                                        firmwareListJson,
                                        findViewById<AppCompatTextView>(R.id.tvOTAUpdateContent)?.text.toString(),
                                        hasCriticalUpdate
                                    )
                                } else {
                                    ToastUtil.getInstance().showCustomToast(
                                        this@IntelligentVehicleSystemActivity,
                                        getBsString(R.string.ota_upgrade_file_error)
                                    )
                                }
                            } else {
                                ToastUtil.getInstance().showCustomToast(
                                    this@IntelligentVehicleSystemActivity,
                                    getBsString(R.string.ota_upgrade_file_error)
                                )
                            }
                        } else {
                            ToastUtil.getInstance().showCustomToast(
                                this@IntelligentVehicleSystemActivity,
                                getBsString(R.string.ota_upgrade_file_missing)
                            )
                        }
                        // Runs on every outcome, success or error, so the button and the wait
                        // dialog started by the upgrade tap never stay stuck.
                        findViewById<AppCompatTextView>(R.id.tvUpgradeImmediately).isClickable = true
                        hideWaitDialog()
                    }
                }
            })
        }
    }

    /**
     * False until the first download status arrives; it gates auto-start in onStatusUpdate and
     * both wifi branches.
     */
    private var statusReported = false

    /**
     * Maps each download status to the manual button. Completed also unregisters the wifi receiver.
     * Normal, Pending and Deleted show the button as ready to download. Failed shows red paused
     * text and a failure toast.
     * Statuses not listed leave the button as it is.
     */
    private fun setStatusText(status: Status) {
        // Started and Downloading share one branch: blue in-progress text that stays clickable.
        when (status) {
            is Completed -> {
                // Once the files are complete, wifi changes no longer matter, so the receiver is
                // released.
                unregisterWifiReceiver()
                updateManualButton(true)
            }

            is Started, is Downloading -> {
                findViewById<AppCompatTextView>(R.id.tvManualDownload).text =
                    getString(R.string.download_process)
                findViewById<AppCompatTextView>(R.id.tvManualDownload).setTextColor(
                    getColor(R.color.color_236BED)
                )
            }

            is Normal -> {
                updateManualButton(false)
            }

            is Pending -> {
                updateManualButton(false)
            }

            is Deleted -> {
                updateManualButton(false)
            }

            is Failed -> {
                findViewById<AppCompatTextView>(R.id.tvManualDownload).text =
                    getString(R.string.download_paused)
                findViewById<AppCompatTextView>(R.id.tvManualDownload).setTextColor(
                    getColor(R.color.color_F92D2D)
                )
                // The failure toast appears on every Failed report, not just the first.
                ToastUtil.getInstance().showCustomToastById(this, R.string.download_failed)
            }

            is Paused -> {
                findViewById<AppCompatTextView>(R.id.tvManualDownload).text =
                    getString(R.string.download_paused)
                findViewById<AppCompatTextView>(R.id.tvManualDownload).setTextColor(
                    getColor(R.color.color_236BED)
                )
            }
        }
    }

    /**
     * true shows the completed label in the light color, makes the button unclickable and reveals
     * the upgrade button. false restores the blue download label, makes it clickable again and
     * hides the upgrade button.
     */
    private fun updateManualButton(downloadOk: Boolean) {
        findViewById<AppCompatTextView>(R.id.tvManualDownload).text =
            getString(if (downloadOk) R.string.download_completed else R.string.download_immediately)
        findViewById<AppCompatTextView>(R.id.tvManualDownload).setTextColor(
            getColor(if (downloadOk) R.color.color_F2F2F7 else R.color.color_236BED)
        )
        findViewById<AppCompatTextView>(R.id.tvManualDownload).isClickable = !downloadOk
        findViewById<AppCompatTextView>(R.id.tvUpgradeImmediately).visibility =
            if (downloadOk) View.VISIBLE else View.GONE
    }

    /**
     * 被拒绝时触发 跳转到权限设置界面
     */
    @PermissionDenied
    private fun denied() {
        //去设置界面
        currentActivity?.showToSystemPerssionDialog()
    }

    /**
     * 立即升级
     */
    @Permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
    private fun upgradeImmediately() {
        // Does the same work as the upgrade click's else branch: disables the button, shows the
        // wait dialog, then looks up the download file path off the main thread.
        CoroutineScope(Job()).launch {
            //显示等待
            findViewById<AppCompatTextView>(R.id.tvUpgradeImmediately).isClickable = false
            showWaitDialog()
            delay(300)
            withContext(Dispatchers.Default) {
                downloadUtil.getDownloadFilePath()
            }
            this.cancel()
        }
    }

    @PermissionCanceled
    private fun cancel() {

    }

    private var hasCriticalUpdate = false

    override fun showError(errorMsg: String) {
    }

    override fun createPresenter(): OtaUpdatePresenter {
        return OtaUpdatePresenter()
    }

    override fun showMessage(message: String?) {
    }

    override fun showToast(message: String) {
    }

    /**
     * A null bean, null data or an empty firmware list returns at once and leaves every view as it
     * was.
     */
    override fun showUpdateInfo(list: OTAUpdateBean?) {
        list?.let {
            val data = it.data
            if (data != null) {
                if (data.firms.isNullOrEmpty()) return
                // 显示 还是 隐藏
                findViewById<RecyclerView>(R.id.recyclerViewUpdateVersion).visibility =
                    if (data.firms.isNullOrEmpty()) View.GONE else {
                        // 添加之前清空数据
                        if (firmwareVersions.isNotEmpty()) firmwareVersions.clear()
                        data.firms?.let { it1 -> firmwareVersions.addAll(it1) }
                        mVersionAdapter.setList(firmwareVersions)
                        // 需要升级时初始化下载
                        if (data.need_update == BsConstants.NEED_UPDATE) {
                            // Only an update that is needed attaches the download listener;
                            // without it no status reports arrive and nothing downloads.
                            messageHandler?.sendEmptyMessage(1)
                        }
                        View.VISIBLE
                    }
                if (data.need_update == BsConstants.NEED_UPDATE) {
                    findViewById<Group>(R.id.groupOTADownload).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvOTAUpdateContent).visibility =
                        View.GONE
                    // The if expression both picks the text and, for a non-null description, turns
                    // the view back to visible before the text is assigned.
                    findViewById<AppCompatTextView>(R.id.tvOTAUpdateContent).text =
                        if (data.des != null) {
                            findViewById<AppCompatTextView>(R.id.tvOTAUpdateContent).visibility =
                                View.VISIBLE
                            setTextString(data.des ?: "")
                        } else {
                            setTextString("")
                        }
                    findViewById<AppCompatTextView>(R.id.tvManualDownload).text =
                        getString(
                            R.string.download_immediately
                        )
                    //判断是否需要升级
                    data.firms?.filter { fileItem -> fileItem.need_update == BsConstants.NEED_UPDATE }
                        ?.forEach { item ->
                            if (item.module_type == "BMS" || item.module_type == "PMS") {
                                // 是否存在必须升级的
                                hasCriticalUpdate = true
                                // This return leaves showUpdateInfo itself, not just the lambda,
                                // so the loop stops at the first BMS or PMS module that needs
                                // updating.
                                return
                            }
                        }
                } else {
                    findViewById<Group>(R.id.groupOTADownload).visibility = View.GONE
                }
            }
        }
    }

    private lateinit var mVersionAdapter: FirmwareVersionAdapter

    /**
     * Kept so onResume and onBeforeFinish can dismiss a dialog left open.
     */
    private var waitDialog: DialogFragment? = null
    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {
        // mTAG is the fragment tag used for the dialog.
        waitDialog = showViewWaitDialog(cancelable, supportFragmentManager, mTAG)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }


    /**
     * null means no receiver is registered; registerWifiReceiver and unregisterWifiReceiver both
     * key off this.
     */
    private var wifiReceiver: WiFiBroadcast? = null

    /**
     * Mirrors the stored auto-download setting; it is loaded in initData2 and updated whenever the
     * switch changes.
     */
    private var autoDownloadEnabled: Boolean = false

    /**
     * Both startDownload and initDownloadListener call this. The null check, made under the
     * activity's lock, means only the first call creates and registers a receiver.
     */
    @Synchronized
    private fun registerWifiReceiver() {
        if (wifiReceiver == null) {
            //注册监听消息
            val intentFilter = IntentFilter()
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION) // 监听wifi是开关变化的状态
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) // 监听wifi连接状态广播,是否连接了一个有效路由
            wifiReceiver = WiFiBroadcast().setListener(WiFiBroadcast.StateListener { isConnected ->
                if (wifiListening) {
                    // Posts message 3 or 2 from a short-lived coroutine, then cancels its scope.
                    CoroutineScope(Job()).launch {
                        // Losing wifi while the status is Started or Downloading stops all downloads
                        // through message 3. Regaining wifi while the status is Paused resumes
                        // through message 2, but only when auto download is on. Neither branch runs
                        // before the first status report.
                        if (!isConnected && statusReported && (downloadUtil.mStatus is Started || downloadUtil.mStatus is Downloading)) {
                            messageHandler?.sendEmptyMessage(3)
                        } else if (isConnected && statusReported && downloadUtil.mStatus is Paused && autoDownloadEnabled) {
                            //wifi链接成功,判断是否开启了自动下载,
                            messageHandler?.sendEmptyMessage(2)
                        }
                        this.cancel()
                    }
                }
                // The first callback after registration only arms the flag and acts on nothing;
                // later callbacks run the checks above.
                wifiListening = true
            })
            registerReceiver(wifiReceiver, intentFilter)
        }
    }

    /**
     * Does nothing when no receiver is registered, so it can be called from both the Completed
     * status and onBeforeFinish.
     */
    private fun unregisterWifiReceiver() {
        // Clearing wifiListening means a later registration will again skip its first callback.
        wifiReceiver?.let {
            unregisterReceiver(it)
            wifiReceiver = null
            wifiListening = false
        }
    }

    /**
     * The no-argument Handler uses the Looper of the thread that creates it, here the thread
     * running initViews.
     */
    private class MessageHandler(activity: IntelligentVehicleSystemActivity? = null) : Handler() {
        /**
         * The weak reference lets the activity be collected while messages are still queued; a
         * cleared reference makes handleMessage do nothing.
         */
        private val activityRef: WeakReference<IntelligentVehicleSystemActivity>? = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (activityRef?.get() != null) {
                val activity = activityRef.get()
                activity?.runOnUiThread {
                    when (msg.what) {
                        //显示等待动画
                        6 -> {
                            activity.showWaitDialog()
                        }

                        //初始化下载监听
                        1 -> {
                            activity.initDownloadListener()
                        }

                        //开始下载(手动下载)
                        2 -> {
                            activity.startDownload()
                        }

                        //wifi断开了
                        3 -> {
                            // Stopping moves the status to Paused, and the wifi receiver can
                            // resume from there when wifi returns with auto download on.
                            activity.downloadUtil.stopAll()
                        }

                        //删除下载文件
                        4 -> {
                            activity.downloadUtil.deleteAll()
                            // The success toast shows once deleteAll returns, without checking
                            // what it deleted.
                            showBsToast(getBsString(R.string.clear_update_file_success))
                        }

                        else -> {

                        }
                    }
                }
            }
        }
    }

    /**
     * Teardown order matters: queued messages are dropped and the handler is nulled before the
     * downloader is destroyed, so no message 2, 3 or 4 reaches a destroyed downloader.
     */
    override fun onBeforeFinish() {
        firmwareListJson = null
        waitDialog?.let {
            if (it.isVisible || it.isAdded) {
                it.dismiss()
            }
            waitDialog = null
        }
        // Done here as well, since the receiver stays registered unless a Completed status already
        // removed it.
        unregisterWifiReceiver()
        // A null token removes every pending message and callback posted to this handler.
        messageHandler?.removeCallbacksAndMessages(null)
        messageHandler = null
        downloadUtil.destroy()
        if (firmwareVersions.isNotEmpty()) firmwareVersions.clear()
    }

    /**
     * Used both as the wait dialog's fragment tag and as the prefix of the log tag in
     * startDownload.
     */
    private val mTAG by lazy { "SmartVehicleSystem" }

    override fun getLayoutId(): Int {
        return R.layout.activity_smart_vehicle_system
    }

    companion object {}

    private var messageHandler: MessageHandler? = null
    /**
     * Holds the serialized file list once paths arrive; null or empty sends the upgrade tap down
     * the path lookup again.
     */
    private var firmwareListJson: String? = null

    //首次收到WiFi状态回调时不做处理
    private var wifiListening = false

    //车辆id
    private var bikeId = -1

    /**
     * Its mStatus decides the clear-file prompt, the network check before a download and both wifi
     * branches.
     */
    private  var downloadUtil : RxDownloadUtil = RxDownloadUtil.getInstance()
    /**
     * Shared by the adapter, the download listener and the file count check in
     * onReceivedFileSavePath.
     */
    private val firmwareVersions: ArrayList<FirmwareVersionBean> = ArrayList()


}

/*
 * Lets the user find a nearby vehicle over Bluetooth LE and bind it. Each device key the scanner
 * reports is looked up on the backend through the presenter, responses whose model matches the
 * hosting activity's mode are listed, and a tap connects to that vehicle and sends it a bind
 * request. Scanning goes through restartScan, which throttles repeated searches, resets lists and
 * the loading view, starts the presenter countdown and registers scanCallback only if the scanner
 * started. Connect results are acted on only while isAwaitingBind is set by setSearchMode and the
 * shared scanState is not stateNone. A successful bind moves the activity to step 3 through the
 * shared bindCallback, and errors show a popup offering help or a return to step 1.
 */
package com.zalsator.blueshark.ui.bindcar.fragment

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dn.tim.lib_permission.annotation.Permission
import com.dn.tim.lib_permission.annotation.PermissionCanceled
import com.dn.tim.lib_permission.annotation.PermissionDenied
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.ble.callback.BleScanCallback
import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.animation.AnimationHelper
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.BLE_TAG
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_CODE_BIND_VEHICLE_SEARCH
import com.zalsator.blueshark.bsconfig.tool.config.RESULT_CODE_BIND_VEHICLE_SEARCH
import com.zalsator.blueshark.bsconfig.tool.config.bleConnection
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.bleSendAndAwait
import com.zalsator.blueshark.bsconfig.tool.config.bleSetBsBleScannerCallBack
import com.zalsator.blueshark.bsconfig.tool.config.bleSetIsReConnection
import com.zalsator.blueshark.bsconfig.tool.config.bleStartScanner
import com.zalsator.blueshark.bsconfig.tool.config.bleStopScanner
import com.zalsator.blueshark.bsconfig.tool.config.getBindHelpURL
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getContext as getAppContext
import com.zalsator.blueshark.bsconfig.tool.config.getDbBleBean
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.logd
import com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showDebugToast
import com.zalsator.blueshark.bsconfig.tool.config.showToSystemPerssionDialog
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks
import com.zalsator.blueshark.mvp.contract.bind.BindVehicleView
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateBindStatusBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateCarInfoBean
import com.zalsator.blueshark.mvp.presenter.bind.BindPresenterImpl
import com.zalsator.blueshark.ui.bindcar.BindVehicleActivity
import com.zalsator.blueshark.ui.bindcar.adapter.BindInfoAdapter
import com.zalsator.sharkbleclient.BleCommands
import com.zalsator.sharkbleclient.DeviceEntry
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger
import kotlin.concurrent.thread

class BindVehicleSearchFragment : BaseFragment<BindVehicleView, BindPresenterImpl>(),
    BindVehicleView {
    private val tag = "BindVehicleSearch"

    override fun getLayoutId(): Int = R.layout.fragment_bind_vehicle_search_new

    /**
     * Bluetooth MAC of the tapped result, passed on to step 3; empty when that entry has no
     * btsign.
     */
    private var selectedMac = ""
    // True from a tap on a result until the connect ends, so that late search replies leave the loading state alone
    private var connecting = false
    /**
     * Backend responses shown in the list; each one holds at least one bind_info entry of the
     * current model.
     */
    private val searchResults = mutableListOf<BsGetBindInfoBean>()
    override fun createPresenter(): BindPresenterImpl = BindPresenterImpl()
    private var selectedBindInfo: BsGetBindInfoBean.DataBean.BindInfoBean? = null
    /**
     * Devices reported since the last restart, in arrival order, with repeats kept; used to map a
     * backend MAC back to a scanned key.
     */
    private var scannedDevices: ArrayList<DeviceEntry> = arrayListOf()
    private var vehicleAdapter: BindInfoAdapter? = null

    /**蓝牙扫描与连接回调*/
    private val scanCallback: BleScanCallback = object : BleScanCallback() {
        override fun onConnectResult(isConnected: Boolean) {
            mActivity?.runOnUiThread {
                // connectVehicle sets scanState to stateDefault before connecting, so a result
                // counts unless a reset or fresh search has put it back to stateNone.
                if (isAwaitingBind && scanState != stateNone) {
                    if (isConnected) {
                        // modeIdle marks the connection as done before the bind request is sent.
                        scanState = modeIdle
                        presenter?.disposeRequests()
                        requestBind()
                    } else {
                        //连接车辆失败，弹出错误提示
                        showErrorPopup(R.string.ble_connection_vehicle_error_tx.getBsString())
                        setScanning(false)
                    }
                }
            }
        }

        override fun onScanDevice(device: DeviceEntry) {
            mActivity?.runOnUiThread {
                scannedDevices.add(device)
                FileLogger.logDebugTagged(
                    tag,
                    "seach mac : address:${device.device.address}|deviceId:${device.key}"
                )
                // The key loses its colons here and goes through formatMac in searchBindInfo;
                // every report, repeats included, sends one lookup.
                searchBindInfo(BsApplication.stripColons(device.key))
            }
        }

    }

    @SuppressLint("NewApi")
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Auto-reconnect is turned off and any existing link dropped, so only a vehicle the user
        // taps gets connected.
        bleSetIsReConnection(false)
        bleDisConnection()
        vehicleAdapter = BindInfoAdapter(R.layout.item_bind_vehicle_search, searchResults)
        // Only the first bind_info entry of the tapped response is used for the MAC, bike id and
        // connection.
        vehicleAdapter?.setOnItemClickListener { _, _, position ->
            selectedBindInfo = searchResults[position].data?.bind_info?.get(0)
            selectedMac = selectedBindInfo?.btsign?.bt_mac ?: ""
            val bikeInfo = selectedBindInfo?.bike_info
            if (bikeInfo != null) {
                this.bikeId = bikeInfo.bike_id
                connectVehicle(selectedBindInfo.getDbBleBean())
            } else {
                R.string.add_bike_error.getBsString().showBsToast()
            }

        }
        findView<RecyclerView>(R.id.recyclerViewVehicleSearch).layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        findView<RecyclerView>(R.id.recyclerViewVehicleSearch).isNestedScrollingEnabled = false
        findView<RecyclerView>(R.id.recyclerViewVehicleSearch).adapter = vehicleAdapter
        // The search button re-runs the scan through reSearchVehicle.
        setOnClick(findView<View>(R.id.tvBindVehicleSearch))

    }

    override fun initData() {
        startScan()
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.tvBindVehicleSearch -> {
                reSearchVehicle()
            }
        }
    }


    private val minScanInterval = 30L // 最小扫描间隔（秒）
    /**
     * Gaps in seconds between accepted scan starts, seeded with 5. The throttle applies from the
     * sixth start, once four real gaps exist, and takeLast(4) then never reaches the seed, which
     * only counts toward the size.
     */
    private var scanIntervals = mutableListOf<Long>(5L)
    /**
     * Start time of the current attempt; previousScanTime is the last start that passed the
     * throttle, 0 before the first.
     */
    private var lastScanTime = 0L
    private var previousScanTime = 0L
    /**
     * modeRetry makes startScan keep the current list instead of scanning again; set through
     * setSearchMode.
     */
    private var scanMode = modeSearch
    /**
     * Bike id of the tapped result, -1 until one is tapped.
     */
    private var bikeId = -1

    @Permission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    private fun reSearchVehicle() {
        val hasSystemFeature = getAppContext().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        FileLogger.logDebugTagged(tag, "hasSystemFeature:$hasSystemFeature")
        // Without Bluetooth LE support nothing happens at all.
        if (hasSystemFeature) {
            val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val state = mBluetoothAdapter.state
            // With the radio off the user is asked to turn it on instead of scanning; otherwise
            // scanState is reset so connect results of an earlier attempt are ignored.
            if (BluetoothAdapter.STATE_OFF == state) {
                getGPPopup().showOpenBlePopup(
                    requireActivity(), BluetoothEnableListener(
                        this,
                        mBluetoothAdapter
                    )
                )
            } else {
                scanState = stateNone
                restartScan()
            }
        }
    }

    /**
     * Listener for the open-Bluetooth popup: the second button (isBtn1 false) asks the system to
     * enable Bluetooth if it is still off, with request code 1; the first button does nothing.
     */
    class BluetoothEnableListener(private val fragment: BindVehicleSearchFragment, private val adapter: BluetoothAdapter?) :
        DialogCallbacks.DialogClickListener {
        override fun onClickListener(isBtn1: Boolean) {
            if (!isBtn1) {
                if (adapter == null || !adapter.isEnabled) {
                    val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    fragment.startActivityForResult(intent, 1)
                }
            }
        }
    }

    @PermissionDenied
    private fun denied() {
        // Permission refused: the user is pointed to the system permission settings.
        mActivity?.let { showToSystemPerssionDialog(it) }
    }

    @PermissionCanceled
    private fun cancecl() {
    }


    /**
     * Shown again: scan, or in modeRetry keep the list. Hidden: stop listening and dispose
     * presenter requests; the scanner itself is not stopped here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            startScan()

        } else {
            bleSetBsBleScannerCallBack(null)
            presenter?.disposeRequests()
        }
    }

    private fun startScan() {
        if (scanMode == modeRetry) {
            //无需重复扫描
            setScanning(false)
            // the connection to a vehicle chosen from them is heard again
            bleSetBsBleScannerCallBack(scanCallback)
        } else {
            restartScan()
        }
    }

    private fun restartScan() {
        // Lists and the connecting flag are cleared before the throttle check, so a throttled
        // attempt still empties the list.
        scannedDevices.clear()
        connecting = false
        searchResults.clear()
        vehicleAdapter?.setList(searchResults)
        // 获取当前时间戳（秒）
        lastScanTime = TrustTools.getSystemTimeDataSecond()
        lastScanTime.logd()
        previousScanTime.logd()
        // Example: gaps [5, 3, 4, 6, 2] and a start 7 s after the previous one give sum =
        // 7+3+4+6+2 = 22 ≤ 30, so the toast shows 8 seconds. The return leaves previousScanTime
        // and the gaps unchanged, so the next try is measured from the last accepted start.
        if (scanIntervals.size > 4) {
            // 本次与最近四次扫描间隔之和过短时，提示扫描过于频繁
            var sum = lastScanTime - previousScanTime
            val recentIntervals = scanIntervals.takeLast(4).toMutableList()
            recentIntervals.forEach {
                sum += it
            }
            sum.logd()
            if (sum <= minScanInterval) {
                "${R.string.ble_scanner_frequently_tip.setTextSpanneds("${minScanInterval - sum}")}".showBsToast()
                setScanning(false)
                return
            }

        }

        // The first start has no previous time, so no gap is recorded for it.
        if (previousScanTime != 0L) {
            // 计算当前扫描间隔并记录
            val interval = lastScanTime - previousScanTime
            scanIntervals.add(interval)
        }

        // 更新上次扫描时间
        previousScanTime = lastScanTime

        // The old link, scanner, requests and callback are cleared before the new scan, so events
        // of the old one do not reach scanCallback.
        bleDisConnection()
        bleStopScanner()
        presenter?.disposeRequests()
        bleSetBsBleScannerCallBack(null)
        setScanning(true)
        // The countdown ends in countdownFinished, which stops the scanner.
        presenter?.startCountdown()
        // 扫描启动失败时结束加载状态
        val res = bleStartScanner()
        if (res) {
            bleSetBsBleScannerCallBack(scanCallback)
        } else {
            setScanning(false)
        }
    }

    /**
     * Set by setSearchMode and cleared by resetSearch or a successful bind; onConnectResult
     * ignores results while it is false.
     */
    private var isAwaitingBind = false


    /**
     * The reply arrives through resultBindInfo.
     */
    fun searchBindInfo(mac: String) {
        presenter?.requestBindInfo(BsConfigFacade.createHelper().formatMac(mac))
    }

    /** Asks the connected vehicle to be bound with its key from the backend; it then waits for its button (the bind step). */
    private fun requestBind() {
        // An entry without btsign sends an empty sign.
        val request = BleCommands.BindRequest(selectedBindInfo?.btsign?.sign ?: "")
        // bleSendAndAwait returns the vehicle's answer, so it runs on a worker thread and the
        // result is posted back to the UI thread.
        thread {
            val accepted = bleSendAndAwait(request)
            mActivity?.runOnUiThread {
                // true binds; false gets the bike_is_bind text; null gets the connection error
                // text.
                resultBindVehicle(accepted == true, when (accepted) {
                    true -> null
                    false -> R.string.bike_is_bind.getBsString()
                    null -> R.string.ble_connection_vehicle_error_tx.getBsString()
                })
            }
        }
    }

    /** The scan ran its time without finding a vehicle of the chosen model. */
    override fun countdownFinished() {
        // Runs when the countdown expires: it stops the scanner and shows the current result count
        // in the error popup.
        bleStopScanner()
        setScanning(false)
        showErrorPopup(getBsString(R.string.search_bike_num_tx, searchResults.size.toString()))
    }

    override fun resultDeviceStatus(isOk: Boolean, msg: String?) {
    }

    override fun resultBindVehicle(isSuccess: Boolean, msg: String?) {
        // A failure with a null message takes the else branch; requestBind never sends that
        // combination.
        if (!isSuccess && msg != null) {
            //绑定失败，弹出错误提示
            setScanning(false)
            showErrorPopup(msg)
        } else {
            selectedBindInfo?.let {
                isAwaitingBind = false
                // Step 3 gets the MAC, bike id and entry of the tapped result.
                bindCallback?.showStep(3, bleDevices = selectedMac, bikeId = bikeId, bindInfo = it, isBindSuccess = true)
            }
        }
    }

    private fun setScanning(show: Boolean) {

        // While loading, the result group is hidden and the search button cannot be pressed, so no
        // new scan starts mid-search.
        if (show) {
            AnimationHelper.getInstance().withRotate(loop = false).start(findView<View>(R.id.wait_load_layout_ic))
            findView<View>(R.id.fragment_bind_car_wait_layout)?.visibility = View.VISIBLE
            findView<View>(R.id.groupBindVehicleSearch).visibility = View.GONE
            findView<View>(R.id.tvBindVehicleSearch).isClickable = false
        } else {
            // Leaving the loading state also clears connecting and calls disposeRequests; the
            // result group returns only when there are results.
            connecting = false
            AnimationHelper.getInstance().cancel()
            presenter?.disposeRequests()
            findView<View>(R.id.fragment_bind_car_wait_layout)?.visibility = View.GONE
            findView<View>(R.id.groupBindVehicleSearch).visibility = if (searchResults.size > 0) View.VISIBLE else View.GONE
            findView<View>(R.id.tvBindVehicleSearch).isClickable = true
        }
    }

    private fun addSearchResult(bindInfo: BsGetBindInfoBean) {
        try {
            val list = bindInfo.data?.bind_info
            // 获取当前车型
            val currentModelT = (mActivity as BindVehicleActivity).getMode()
            if (currentModelT < 0) {
                return
            }

            // 筛选出 model.model_t 与 currentModelT 一致的项目
            list?.let { list ->
                val filteredList = list.filter { it.bike_info?.model?.model_t == currentModelT }
                filteredList.forEach { element ->
                    val btMac = element.btsign?.bt_mac ?: ""
                    // bt_mac is rewritten in place to the formatted form, the same form compared
                    // with the scanned keys.
                    element.btsign?.bt_mac = BsApplication.formatMac(btMac)
                    if (searchResults.isEmpty()) {
                        val bleBean = scannedDevices.firstOrNull { it.key == BsApplication.formatMac(btMac) }
                        FileLogger.logDebugTagged(tag, "bleBean?.key btmac ${BsApplication.formatMac(btMac)} ${bleBean?.key}  ${bleBean?.device?.address}")
                        // bleId is set on the first bind_info entry, the one a tap uses, to the
                        // key of the scanned device with the same formatted MAC, or null if none
                        // matched.
                        bindInfo.data?.bind_info?.get(0)?.bike_info?.bleId = bleBean?.key
                        searchResults.add(bindInfo)
                    } else {
                        // indexOf relies on the response's equals, so a response already listed is
                        // not added twice.
                        if (searchResults.indexOf(bindInfo) == -1) {
                            val bleBean = scannedDevices.firstOrNull { it.key == BsApplication.formatMac(btMac) }
                            FileLogger.logDebugTagged(tag, "bleBean?.key btmac ${BsApplication.formatMac(btMac)} ${bleBean?.key}  ${bleBean?.device?.address}")
                            bindInfo.data?.bind_info?.get(0)?.bike_info?.bleId = bleBean?.key
                            searchResults.add(bindInfo)
                        }
                    }
                    // The first match ends the loading view while the scanner keeps running until
                    // the countdown or a tap.
                    setScanning(false)
                    findView<TextView>(R.id.tvSearchCountTip).text = getBsString(R.string.search_bike_num_tx, searchResults.size.toString())
                    vehicleAdapter?.setList(searchResults)
                }
            }
        } catch (e: Exception) {
            FileLogger.logErrorThrowable(tag, e)
        }

    }

    private fun showErrorPopup(errorInfo: String) {
        // Scanner events are dropped while the popup is open; the help button re-registers
        // scanCallback, and the return button sends the activity back to step 1.
        bleSetBsBleScannerCallBack(null)
        getGPPopup().showHintPopup(
            requireActivity(),
            R.string.add_error_tx.getBsString(),
            errorInfo,
            R.string.see_help_tx.getBsString(),
            R.string.return_tv.getBsString(), object : DialogCallbacks.DialogClickListener {
                override fun onClickListener(isBtn1: Boolean) {
                    mActivity?.runOnUiThread {
                        showBindHelp(isBtn1)
                        if (isBtn1) {
                            bleSetBsBleScannerCallBack(scanCallback)
                        } else {
                            bindCallback?.showStep(1, isBindSuccess = false)
                        }
                    }
                }
            })
    }


    override fun onResume() {
        FileLogger.logDebugTagged(tag, "onResume")
        super.onResume()

    }

    /**
     * No wait dialogs are shown here; the layout's loading view is driven by setScanning instead.
     */
    override fun showWaitDialog(msg: String) {
    }

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun showMessage(message: String?) = showToastMsg(message)

    override fun showToast(message: String) = showToastMsg(message)

    override fun showError(message: String) = showToastMsg(message)

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun requestFailed(msg: String) {
        // Posts to the UI thread and hides only the wait layout before showing the message.
        mActivity?.runOnUiThread {
            val layout = findView<View>(R.id.fragment_bind_car_wait_layout)

            layout.visibility = View.GONE
            showToastMsg(msg)
        }
    }

    override fun showToastMsg(msg: String?) {
        msg.showBsToast()
    }

    override fun resultBindInfo(bean: BsGetBindInfoBean?) {
        mActivity?.runOnUiThread {
            if (connecting) return@runOnUiThread
            // SessionManager.checkResponse must accept the state before a reply with bind_info is
            // listed.
            if (SessionManager.checkResponse(bean?.state, bean?.state_info, this)) {
                if (bean?.data?.bind_info != null) {
                    addSearchResult(bean)
                }
            }
        }
    }

    override fun onPause() {
        FileLogger.logDebugTagged(tag, "onPause")
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_BIND_VEHICLE_SEARCH -> {
                when (resultCode) {
                    // Only RESULT_CODE_BIND_VEHICLE_SEARCH from the help page resets the state and
                    // scans again.
                    RESULT_CODE_BIND_VEHICLE_SEARCH -> {
                        scanState = stateNone
                        restartScan()
                    }

                    else -> {

                    }
                }
            }
            else -> {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the scanner and unregisters the callback so no event reaches this fragment once
        // its views are gone.
        bleStopScanner()
        bleSetBsBleScannerCallBack(null)
        presenter?.disposeRequests()
        if (scannedDevices.isNotEmpty()) {
            scannedDevices.clear()
        }
        AnimationHelper.getInstance().cancel()
    }

    /**
     * Always ends the loading view; with refresh, the scanner stops and the help page opens, and
     * its result returns to onActivityResult under REQUEST_CODE_BIND_VEHICLE_SEARCH.
     */
    fun showBindHelp(refresh: Boolean) {
        setScanning(false)
        if (refresh) {
            bleStopScanner()
            ArouterManager.navigateToBindHelp(
                R.string.vehicle_bind_help.getBsString(), getBindHelpURL(),
                mActivity, REQUEST_CODE_BIND_VEHICLE_SEARCH
            )
        }
    }

    /**
     * Arms onConnectResult and picks whether startScan rescans (modeSearch) or keeps the list
     * (modeRetry).
     */
    fun setSearchMode(mode: Int) {
        isAwaitingBind = true
        scanMode = mode

    }

    override fun toBindHelp() {
        showBindHelp(true)
    }

    /**
     * Leaves no connect result to act on: scanState is stateNone and isAwaitingBind is false, and
     * the link, devices, callback and requests are dropped.
     */
    fun resetSearch() {
        scanState = stateNone
        bleDisConnection()
        if (scannedDevices.isNotEmpty()) {
            scannedDevices.clear()
        }
        bleSetBsBleScannerCallBack(null)
        presenter?.disposeRequests()
        isAwaitingBind = false
    }

    companion object {
        /**
         * Shared by all instances, set through updateBindCallback and used to switch the
         * activity's step.
         */
        var bindCallback: BindVehicleActivity.FragmentCallback? = null

        /**
         * modeRetry and modeIdle share the value 2 but are compared with different fields,
         * scanMode and scanState.
         */
        val modeSearch = 1
        val modeRetry = 2

        private const val stateConnecting = 3
        val stateNone = -1
        private const val stateDisconnected = 1

        val modeIdle = 2
        private val stateDefault = 0
        /**
         * Connect state shared across instances: stateNone (-1) after a reset, stateDefault (0)
         * once connectVehicle starts, modeIdle (2) after a connect.
         */
        var scanState = 0


        fun updateBindCallback(newCallback: BindVehicleActivity.FragmentCallback?) {
            bindCallback = newCallback
        }
    }

    /**
     * Shows loading and stops the scanner first; the outcome arrives through onConnectResult.
     * Without a bleId nothing is connected and only a debug toast shows.
     */
    fun connectVehicle(ble: DbBleBean) {
        setScanning(true)
        bleStopScanner()
        FileLogger.logDebugTagged(BLE_TAG, "ble.bleId  : ${ble.bleId} ")
        if (ble.bleId != null) {
            // connecting makes resultBindInfo drop replies until setScanning(false) or restartScan
            // clears it.
            connecting = true
            ble.bleId?.let {
                bleConnection(it)
            }
            scanState = stateDefault
        } else {
            "bleid is null".showDebugToast()
            setScanning(false)
        }
    }

    /**
     * The remaining view callbacks are not used by this screen and do nothing.
     */
    override fun baseActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun resultUpdateBindStatus(bean: BsUpdateBindStatusBean?) {
    }

    override fun resultUpdateCarInfo(bean: BsUpdateCarInfoBean?) {
    }

    override fun resultCheckBind(deviceId: String?, isSuccess: Boolean, msg: String?) {
    }

    override fun resultConnectStatus(isConnected: Boolean) {
    }

    override fun dismissWaitDialog() {
    }

    override fun hideLoading() {
    }


}

/*
 * Shows a vehicle's firmware list and upgrade notes, and sends the user on to a preparation screen
 * for the upgrade. On start it reads the car index, the serialized update info and the update flag
 * from the launching intent, fills the adapter from that info or from cached car data, registers
 * for device update notices and asks the presenter for fresh update info. bindIntentData and
 * onUpdateInfoResult both write mBikeUpdateInfoBean and mIsUpdate and toggle the same tip views. A
 * progress notice or the auto-upgrade setting switches the button to its upgrading label, and
 * mIsUpgrading is forwarded as "isLoading" when navigating.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dn.tim.lib_permission.annotation.Permission
import com.dn.tim.lib_permission.annotation.PermissionCanceled
import com.dn.tim.lib_permission.annotation.PermissionDenied
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis.DataCallback
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getCarInfoData
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.bsconfig.tool.config.registerDeivecesUpdateInfo
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showToSystemPerssionDialog
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager.getCarIntExtra
import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.contract.BikeUpdateView
import com.zalsator.blueshark.mvp.presenter.BikePresenter
import com.zalsator.blueshark.ui.home.user.cars.common.CommonPrepareActivity
import com.zalsator.sharkbleclient.ota.StatusFrame
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.FileLogger

/**
 * ARouter maps this path to the activity, so the path must match the string callers pass to
 * build().
 */
@Route(path = "/activity/BikeUpdateActivity")
class BikeUpdateVersionActivity : TrustMVPActivtiy<BikeUpdateView, BikePresenter>(), BikeUpdateView {

    /**
     * Holds the latest update info, taken from the intent's "BEAN_KEY" extra or from
     * onUpdateInfoResult, and stays null if neither supplied it.
     */
    private var mBikeUpdateInfoBean: BikeUpdateInfoBean? = null
    /**
     * Set from EXTRA_IS_UPDATE, and set to true by onUpdateInfoResult when need_update equals
     * NEED_UPDATE.
     */
    private var mIsUpdate = false


    override fun hideWaitDialog() {
    }
     /**
      * Set from the "isBlack" extra of a returned result and passed to bindIntentData as
      * isLoading, where true skips the auto-upgrade branch.
      */
     private var mIsBlack = false

    override fun getLayoutId(): Int =
        R.layout.activity_common_vehicle_system

    /**
     * Serves as both the log tag and the key for registerDeivecesUpdateInfo; canonicalName is
     * non-null for this named class, so the !! does not throw.
     */
    private val tag = BikeUpdateVersionActivity::class.java.canonicalName!!
    private var mAdapter =  FirmwareAdapter()

    /**
     * Selects which vehicle's cached CarInfoBean and upgrade params are used, and is forwarded to
     * the next screen.
     */
    private var mCarIndex = BsConstants.DEFAULT_CAR_INDEX



    /**
     * Returns presenterHelper, whose getter builds a new BikePresenter on each read.
     */
    override fun createPresenter(): BikePresenter {
        return presenterHelper
    }

    /**
     * The upgrade and back buttons go through setOnClick, so their taps reach baseResultOnClick.
     */
    override fun initData2(savedInstanceState: Bundle?) {
        val bikeUpdateInfoRecycler = findViewById<RecyclerView>(R.id.bike_update_info_recycler)
        bikeUpdateInfoRecycler.adapter = mAdapter;
        val start_upgrade_btn=findViewById<TextView>(R.id.update_submint_btn);
        setOnClick(start_upgrade_btn)
        var title_back_btn = findViewById<ImageView>(R.id.title_back_btn);
        setOnClick(title_back_btn)
        val title_tx=findViewById<TextView>(R.id.title_tx);
        title_tx.setText(getBsString(R.string.system_upgrade))
    }

    /**
     * bindIntentData runs first, then mCarIndex is read again through getCarIntExtra, with
     * DEFAULT_CAR_INDEX used when that returns null; the callback is registered before the
     * request.
     */
    override fun initViews() {
        bindIntentData(mIsBlack);
        mCarIndex = getCarIntExtra(intent)?:BsConstants.DEFAULT_CAR_INDEX

        registerDeivecesUpdateInfo(tag, updateCallback)
        requestUpdateInfo();
    }
    private fun bindIntentData(isLoading: Boolean) {
        mCarIndex = intent.getIntExtra(BsConstants.EXTRA_CAR_INDEX, BsConstants.DEFAULT_CAR_INDEX);
        // This extra is cast to BikeUpdateInfoBean below, so any other Serializable stored under
        // "BEAN_KEY" throws ClassCastException.
        val serializableExtra = intent.getSerializableExtra("BEAN_KEY")
        mIsUpdate = intent.getBooleanExtra(BsConstants.EXTRA_IS_UPDATE, false)
        val carInfoData: CarInfoBean? = getCarInfoData(mCarIndex)

        // Cached car firmware is used only when the intent carries no bean; a null or empty
        // os_firms list leaves the adapter unchanged.
        if (serializableExtra == null && carInfoData != null) {
            val osFirms = carInfoData.os_firms
            if (osFirms != null && osFirms.size > 0) {
                mAdapter.setOsFirms(osFirms)
            }
        }

        if (serializableExtra != null) {
            mBikeUpdateInfoBean = serializableExtra as BikeUpdateInfoBean
            mBikeUpdateInfoBean!!.data?.let {

                val firms = it.firms
                if (firms != null && firms.size > 0) {
                    mAdapter.setFirmsList(firms)
                }
            }

            // If mIsUpdate is true, shows the button and the tip group and fills update_msg_tv
            // with des, made scrollable for long notes; otherwise only the tip group is hidden and
            // the button keeps its visibility.
            mBikeUpdateInfoBean!!.data?.let { bikeUpdateBodyBean ->
                if (mIsUpdate) {
                    FileLogger.logDebugTagged(tag,"mIsUpdate:"+mIsUpdate)
                    var start_upgrade_btn = findViewById<TextView>(R.id.update_submint_btn);
                    start_upgrade_btn.visibility = View.VISIBLE
                    findViewById<Group>(R.id.groupCommonVehicleUpdateTip).visibility = View.VISIBLE
                     var update_msg_tv=     findViewById<TextView>(R.id.update_msg_tv);
                    update_msg_tv.text=bikeUpdateBodyBean.des
                    findViewById<TextView>(R.id.update_msg_tv).movementMethod= ScrollingMovementMethod.getInstance();
                } else {
                    findViewById<Group>(R.id.groupCommonVehicleUpdateTip).visibility = View.GONE
                }
            }
        }

        // Example: isLoading false with AUTO_UPGRADE_ENABLED true calls showUpgrading, while a
        // result whose "isBlack" is true skips it.
        if (!isLoading &&   BsConstants.AUTO_UPGRADE_ENABLED )
           showUpgrading()
    }

    /**
     * Gets device update notices registered under tag; the notice text is ignored and the shared
     * BsConstants.deviceUpdateOtaInfo is read instead.
     */
    private val updateCallback = object : DataCallback{

        override fun onNoticeCallBack(msg: String?) {

            // Runs on the UI thread because showUpgrading changes views.
            runOnUiThread  {
                 val deviceUpdateOtaInfo = BsConstants.deviceUpdateOtaInfo
                 if (deviceUpdateOtaInfo != null) {
                     // Only progress frames switch to the upgrading state; other frame types and a
                     // null info do nothing.
                     if (deviceUpdateOtaInfo.type == StatusFrame.TYPE_PROGRESS) {
                         showUpgrading()
                     }
                 }
            }
        }

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {

        }
    }



    /**
     * Set by showUpgrading and never cleared in this class; forwarded to the prepare screen as
     * "isLoading".
     */
    private var mIsUpgrading = false

    private fun showUpgrading() {

        mIsUpgrading = true
        FileLogger.logDebugTagged(tag,"升级中:")

        val start_upgrade_btn = findViewById<TextView>(R.id.update_submint_btn)
        start_upgrade_btn.visibility = View.VISIBLE
        findViewById<TextView>(R.id.update_submint_btn).text=getBsString(R.string.upgrading)
    }

    /**
     * Only the upgrade button navigates; any other clicked view, including back, finishes the
     * activity.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.update_submint_btn ->navigateToCommonPrepare()
            else -> finish()
        }
    }

    /**
     * mBikeUpdateInfoBean may still be null here if no info has arrived, and it is put into the
     * bundle as is.
     */
    private fun navigateToCommonPrepare() {
        val bundle = Bundle()
        bundle.putInt(BsConstants.EXTRA_CAR_INDEX, mCarIndex)
        bundle.putSerializable(BsConstants.EXTRA_BIKE_UPDATE_INFO, mBikeUpdateInfoBean)
        bundle.putBoolean("isLoading", mIsUpgrading)
        ARouter.getInstance()
                .build("/activity/CommonPrepareActivity")
                .with(bundle)
                .navigation()
    }

    override fun showMessage(s: String?) {
      showBsToast(s)
    }

    /**
     * requestCode and resultCode are ignored; a null data gives mIsBlack false, and the intent is
     * then bound again.
     */
    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        mIsBlack = data?.getBooleanExtra("isBlack",false)?:false
        bindIntentData(mIsBlack);
    }


    private val presenterHelper: BikePresenter
        get() = BikePresenter()

    private fun requestUpdateInfo() {

        // presenterOrNull makes this a no-op when no presenter is attached, so no request is sent.
        presenterOrNull?.upgradeDevice(BsConfigFacade.createHelper().buildUpgradeParams(mCarIndex));
    }

    override fun onUpdateInfoResult(success: Boolean, message: String?, info: BikeUpdateInfoBean?) {
        // A failed result leaves all state unchanged; on success mBikeUpdateInfoBean is replaced
        // even when info is null.
        if (success) {
            mBikeUpdateInfoBean = info;
            info?.data?.let {
                val firms = it.firms
                if (firms != null && firms.size > 0) {
                    mAdapter.setFirmsList(firms)
                }
                // Any need_update value other than NEED_UPDATE hides the tip group without
                // resetting mIsUpdate or hiding the button.
                when (it.need_update) {
                     BsConstants.NEED_UPDATE -> {
                         mIsUpdate = true
                         FileLogger.logDebugTagged(tag,"data.need_update:"+BsConstants.NEED_UPDATE)
                         val startUpgradeBtn = findViewById<TextView>(R.id.update_submint_btn)
                         startUpgradeBtn.visibility = View.VISIBLE
                         findViewById<Group>(R.id.groupCommonVehicleUpdateTip).visibility = View.VISIBLE
                         val updateMsgTv = findViewById<TextView>(R.id.update_msg_tv)
                         updateMsgTv.text = it.des
                         findViewById<TextView>(R.id.update_msg_tv).movementMethod = ScrollingMovementMethod.getInstance()
                    }
                    else -> {
                        findViewById<Group>(R.id.groupCommonVehicleUpdateTip).visibility = View.GONE
                    }
                }
            }
        }
    }



    /**
     * Sends the same extras as navigateToCommonPrepare, but through an explicit Intent instead of
     * an ARouter path.
     */
    private fun startBikeUpdateActivity() {
        Intent(this, CommonPrepareActivity::class.java).run {
            putExtra(BsConstants.EXTRA_CAR_INDEX, mCarIndex)
            putExtra(BsConstants.EXTRA_BIKE_UPDATE_INFO, mBikeUpdateInfoBean)
            putExtra("isLoading", mIsUpgrading)
            startActivity(this)
        }

    }

    @PermissionCanceled
    private fun cancel() {
       showBsToast( getBsString(R.string.no_perssion_error_tx))
    }

    @PermissionDenied
    private fun denied() {

        // currentActivity must be non-null here, or the !! throws.
        currentActivity!!.showToSystemPerssionDialog()
    }

    /**
     * The annotation requests fine location; if the device lacks BLE nothing happens, and
     * otherwise a powered-off adapter triggers an enable request while any other state opens the
     * prepare screen.
     */
    @Permission("android.permission.ACCESS_FINE_LOCATION")
    private fun startBle() {
        if (getContext().packageManager.hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE
                )
        ) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // Example: STATE_OFF with the adapter disabled sends the enable request with code 1;
            // STATE_ON or a turning state calls startBikeUpdateActivity.
            if (bluetoothAdapter.state == BluetoothAdapter.STATE_OFF) {
                if (!bluetoothAdapter.isEnabled) {
                    val enableBtIntent =
                            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    // The enable result reaches onActivityResult2, which ignores the code and
                    // rebinds instead of continuing to the prepare screen.
                    startActivityForResult(enableBtIntent, 1)
                }
            } else {
                startBikeUpdateActivity()
            }
        }
    }


    fun onError(msg: String) {  }

    override fun showWaitDialog(message: String?, cancelable: Boolean, title: String?) {

    }

    override fun showToast(msg: String) {

    }

    fun setLoading(loading: Boolean) {

    }

    fun setRefreshing(refreshing: Boolean) {

    }

    override fun showError(msg: String) {

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Rebinds with isLoading false, so the auto-upgrade check runs again.
        bindIntentData(false)
    }

    override fun onBikeStatus(bean: BikeStatusBean.BodyBean?) {
    }

    override fun onBleConnectResult(isConnect: Boolean) {
    }

    override fun onBatteryStatus(status: Boolean) {
    }


}

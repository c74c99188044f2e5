/*
 * Shows the guide step before searching for a vehicle to bind. withVehicleType stores the chosen
 * type in the arguments, and initGuide reads it back to pick a guide image and an HTML tip whose
 * image sources htmlCallBack maps to drawables. The search button runs startBle, which requires
 * fine location permission, checks for BLE support and the adapter state, and then either shows a
 * dialog offering to enable Bluetooth or asks the host activity to show step 2. The host activity
 * is reached through the static activityListener. The help button opens the help page in a web
 * view.
 */
package com.zalsator.blueshark.ui.bindcar.fragment

import android.widget.TextView
import android.widget.ImageView
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.dn.tim.lib_permission.annotation.Permission
import com.dn.tim.lib_permission.annotation.PermissionCanceled
import com.dn.tim.lib_permission.annotation.PermissionDenied
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.GPPopup
import com.zalsator.blueshark.bsconfig.tool.config.HtmlSpannedsCallBack
import com.zalsator.blueshark.bsconfig.tool.config.USER_SELECTED_BIND_VEHICLE_TYPE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.bindHelpURL
import com.zalsator.blueshark.bsconfig.tool.config.context as appContext
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.setHtmlSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showToSystemPerssionDialog
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.ui.bindcar.BindVehicleActivity
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.veltanix.demo.basis.trust.utils.FileLogger
import org.aspectj.lang.JoinPoint

/*
    绑定车辆指导页面
 */

class BindVehicleGuideFragment :
    BaseFragment<BaseView, ProxyHolder<BaseView>>(), BaseView {

    private val tag = "BindVehicleGuideFragment"

    companion object {
        /**
         * activityListener lives in the companion, so it is shared by every instance and outlives
         * any single fragment. If it is null, the search step cannot advance to step 2.
         */
        fun setActivityListener(callback: BindVehicleActivity.FragmentCallback?) {
            activityListener = callback
        }
        fun updateActivityListener(callback: BindVehicleActivity.FragmentCallback?) {
            setActivityListener(callback)
        }

        private var activityListener:BindVehicleActivity.FragmentCallback?=null

        /** The location-permission advice's body (see [BindVehicleGuideInvoker]): the BLE checks of [startBle]. */
        @JvmStatic
        fun checkBleSupport(fragment: BindVehicleGuideFragment, joinPoint: JoinPoint) = fragment.startBle()

    }

    /**
     * The presenter adds no members of its own, and createPresenter returns a new one each time.
     */
    class BindVehicleGuidePresenter : ProxyHolder<BaseView>()

    override fun createPresenter(): ProxyHolder<BaseView> {
        return BindVehicleGuidePresenter()
    }

    //得到提示信息(key)得到图片资源(value)
    private val htmlCallBack = object : HtmlSpannedsCallBack {
        // Maps each image source in the tip HTML to a drawable. For example, "4" gives
        // r1_pause_ic, while "3" or any other unlisted value falls back to r1_back_ic.
        override fun callBack(source: String): Int {
            FileLogger.logDebugTagged(tag,"source :"+source)
            return when (source) {
                "1" -> R.drawable.r1_ok_ic
                "2" -> R.drawable.r1_list_ready_ic
                "4" -> R.drawable.r1_pause_ic
                else -> R.drawable.r1_back_ic
            }
        }
    }
    /**
     * Holds the drawable id and string id that initGuide chooses for a vehicle type.
     */
    class GuideResource(val guideImageId: Int,val guideTipId:Int)

    private var guideResource:GuideResource?=null

    private var vehicleType:Int?=-1

    /**
     * Replaces the whole arguments bundle and returns this for chaining. initGuide reads the key
     * when the view is created, so this must be called before then.
     */
    fun withVehicleType(bindType: Int): BindVehicleGuideFragment {
        val bundle = Bundle()
        bundle.putInt(USER_SELECTED_BIND_VEHICLE_TYPE_KEY,bindType)
        arguments = bundle
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_vehicle_guide
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        initGuide()
        setOnClickListeners(
            findView<View>(R.id.tvBindVehicleSearch), findView<View>(R.id.tvBindVehicleHelp)
        )
    }

    /**
     * 根据选择的车辆显示对应的界面
     */
    fun initGuide() {

        // A missing key yields -1 and null arguments yield null. Both reach the else branch, which
        // shows a toast and leaves guideResource unset, so the image and tip keep their layout
        // defaults.
        vehicleType = arguments?.getInt(USER_SELECTED_BIND_VEHICLE_TYPE_KEY,-1)
        when(vehicleType){
            1 -> {
                guideResource = GuideResource(R.drawable.bind_car_connection_high_ic,R.string.vehicle_bind_high_tip)
            }
            2 -> {
                guideResource = GuideResource(R.drawable.bind_car_connection_common_ic,R.string.vehicle_bind_common_tip)
            }
            else -> {
                showMessage(getBsString(R.string.choose_vehicle_model_failed))
            }
        }

        guideResource?.let {
            findView<ImageView>(R.id.ivBindVehicleGuide).setImageResource(it.guideImageId)

            findView<TextView>(R.id.tvBindVehicleTip).text = setHtmlSpanneds(it.guideTipId,callBack = htmlCallBack)
        }

    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.tvBindVehicleSearch -> {
                //搜索车辆
                startBle()
            }
            R.id.tvBindVehicleHelp -> {
                //帮助
                ArouterManager.navigateToWebView(getBsString(R.string.vehicle_bind_help), bindHelpURL)
            }
        }
    }

    /**
     * Only the second dialog button acts, and only when the adapter is null or disabled. In that
     * case it starts the system request to enable Bluetooth with request code 1.
     */
    class BluetoothEnableListener(private val fragment: BindVehicleGuideFragment,private val adapter: BluetoothAdapter?) :
        DialogHelper.DialogCallbacks.DialogClickListener {
        override fun onClickListener(isBtn1: Boolean) {
            if(!isBtn1){
                if(adapter==null || !adapter.isEnabled){
                    val intentBtEnabled = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    fragment.startActivityForResult(intentBtEnabled, 1)
                }
            }
        }

    }
    /**
     * Declared as requiring ACCESS_FINE_LOCATION. The denied and cancelled handlers below are the
     * matching annotated callbacks.
     */
    @Permission(value = [Manifest.permission.ACCESS_FINE_LOCATION])
    private fun startBle() {
        val hasBleFeature = appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        FileLogger.logDebugTagged(tag,"hasSystemFeature:"+hasBleFeature)
        // Without the BLE feature the method ends silently, with no message to the user.
        if (hasBleFeature) {
            //支持BLE
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // Only STATE_OFF opens the enable dialog. The on and turning states all move straight
            // to search step 2.
            if (bluetoothAdapter.state == BluetoothAdapter.STATE_OFF) {
                //蓝牙未打开，弹窗提示打开蓝牙
                GPPopup.showBsDialog(requireActivity(),BluetoothEnableListener(this,bluetoothAdapter))
            } else {
                //进入搜索确认
                activityListener?.showStep(2, isNext = true)
            }
        }
    }

    @PermissionDenied
    private fun denied() {
        // Runs only if a host activity is present, then offers the system permission dialog.
        getHostActivity()?.run { showToSystemPerssionDialog(this) }
    }
    /**
     * Cancelling the permission request does nothing.
     */
    @PermissionCanceled
    private fun cancecl() {
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This and the remaining BaseView overrides and helpers below have empty bodies, so wait
     * dialogs, toasts, errors and activity results sent here are dropped. Only showMessage shows a
     * toast.
     */
    override fun showWaitDialog(dialogMsg: String?, canback: Boolean, dialogtag: String?) {
    }

    fun setLoading(active: Boolean) {
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun initData() {
    }

    override fun showToast(msg: String) {
    }

    fun dismissLoading() {
    }

    override fun showError(msg: String) {
    }

    override fun hideWaitDialog() {
    }
}

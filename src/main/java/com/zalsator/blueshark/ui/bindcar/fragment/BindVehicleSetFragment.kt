/*
 * Shows the vehicle being bound and lets the user name it before submitting. The bike details come
 * from bindInfo, which setBindInfo supplies. They are drawn into the layout in initData and again
 * each time the fragment is unhidden. Submitting sends an update-car-info request through the
 * presenter while a wait dialog is shown. The reply arrives in resultUpdateCarInfo, which records
 * the chosen bind type and moves the shared listener to step 5. The listener and the flags live in
 * the companion, so all instances share them.
 */
package com.zalsator.blueshark.ui.bindcar.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBikeaddIc
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.setEditText
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.view.ClearEditText
import com.zalsator.blueshark.mvp.contract.bind.BindVehicleView
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateBindStatusBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateCarInfoBean
import com.zalsator.blueshark.mvp.presenter.bind.BindPresenterImpl
import com.zalsator.blueshark.ui.bindcar.BindVehicleActivity
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.FileLogger

/**
 * 車輛綁定設置 fragmnet
 */

class BindVehicleSetFragment : BaseFragment<BindVehicleView, BindPresenterImpl>(), BindVehicleView {
    private val tag = "BindVehicleSetFragment"
    /**
     * Set by setSelectedBindType; if it is still null when the update succeeds, the flow does not
     * advance.
     */
    private var selectedBindType: Int? = null
    /**
     * Feeds both fillBikeInfo and the update request; while null, the views keep their layout
     * defaults.
     */
    private var bindInfo: BsGetBindInfoBean.DataBean.BindInfoBean? = null

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }
    override fun resultBindInfo(bean: BsGetBindInfoBean?) {
    }
    override fun resultUpdateCarInfo(bean: BsUpdateCarInfoBean?) {
        // Dismissed before any checks so the dialog from submitBind closes even when the reply is
        // null or rejected.
        hideWaitDialog()
        bean ?: return
        // checkResponse judges success from state and state_info; a false result ends handling
        // here.
        if (!SessionManager.checkResponse(bean.state, bean.state_info, this)) return
        selectedBindType?.let { bindType ->
            BsConstants.bindType = bindType
            vehicleListener?.showStep(5)
        }
    }
    override fun resultUpdateBindStatus(bean: BsUpdateBindStatusBean?) {
    }

    override fun resultDeviceStatus(isOk: Boolean, msg: String?) {
    }

    override fun countdownFinished() {
    }

    /**
     * Handle to the wait dialog currently shown, so hideWaitDialog can dismiss it.
     */
    private var waitDialog: DialogFragment? = null

    fun setBindInfo(info: BsGetBindInfoBean.DataBean.BindInfoBean?) {
        this.bindInfo = info
    }

    fun onLoadingChanged(isLoading: Boolean) {
    }

    fun onResultMessage(success: Boolean, msg: String?) {
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showError(msg: String) {
    }

    fun onEmptyData() {
    }

    override fun showMessage(msg: String?) {
    }

    fun getMvpPresenter(): BindPresenterImpl? = getPresenter()

    override fun getLayoutId(): Int = R.layout.fragment_bind_vehicle_set

     fun setSelectedBindType(type: Int) {
        selectedBindType = type
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Registering through setOnClick routes taps to baseResultOnClick.
        view?.findViewById<TextView>(R.id.tvBindVehicleSubmit)?.let { setOnClick(it) }
        view?.findViewById<ClearEditText>(R.id.etBindVehicleSetName)?.let {
            setEditText(
                it,
                22
            )
        }
    }

    override fun initData() {
        fillBikeInfo()
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.tvBindVehicleSubmit -> {
                submitBind()
            }
        }
    }

    /**
     * Refills on unhide so bike info handed over while hidden becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            fillBikeInfo()
        }
    }

    private fun fillBikeInfo() {
        // While setupStage is 1, each fill also navigates to the bike privacy screen for this bike
        // id.
        if (setupStage == 1) { openBikePrivacy() }
        bindInfo?.bike_info?.let { bikeInfo ->
            hasBikeInfo = true
            // requireView throws if the view is not created, so this path needs a live view.
            requireView().findViewById<ImageView>(R.id.ivBindVehicleImage)
                ?.setImageResource(getBikeaddIc(bikeInfo.color.toString()))
            val modelName = bikeInfo.model?.model_name
            requireView().findViewById<TextView>(R.id.tvBindVehicleSetFrameNumber)
                ?.text = R.string.cars_vin_tx.getBsString(bikeInfo.vin)
            requireView().findViewById<TextView>(R.id.tvBindVehicleSetModelType)?.text =
                modelName
            // An empty stored name is skipped so it does not overwrite what the user typed.
            bikeInfo.bike_name?.takeIf { it != "" }?.let { bikeName ->
                FileLogger.logDebugTagged(tag,"add bike bikeName: $bikeName")
                requireView().findViewById<ClearEditText>(R.id.etBindVehicleSetName)
                    ?.setText(bikeName)
            }
            // Marks this bike id as the chosen one in the shared authentication config.
            authentication.setChooseBid(bidPos = bikeInfo.bike_id)
        }
    }

    private fun openBikePrivacy() {
        // The navigation is posted to the UI thread; with no host activity, nothing opens.
        getHostActivity()?.runOnUiThread {
            ArouterManager.navigateToBikePrivacy(bindInfo?.bike_info?.bike_id)
        }
    }

    private fun submitBind() {
        val bikeName =
            requireView().findViewById<ClearEditText>(R.id.etBindVehicleSetName).text.toString()
        // Only an exactly empty name is rejected with a toast; any other text is sent along with
        // bindInfo.
        if (bikeName == "") {
            showToast(R.string.bike_name_is_null_tx.getBsString())
        } else {
            showWaitDialog()
            getMvpPresenter()?.requestUpdateCarInfo(
                BsConfigFacade.createHelper().buildUpdateCarInfoRequest(bindInfo, bikeName)
            )
        }
    }

    override fun showWaitDialog(msg: String?, show: Boolean, loadingId: String?) {
        // Any earlier dialog is dismissed first, so at most one is tracked; with show false the
        // call only hides.
        hideWaitDialog()
        if (show) {
            waitDialog = showViewWaitDialog(show, childFragmentManager, tag)
        }
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    override fun showToast(msg: String) {
        msg.showBsToast()
    }

    override fun createPresenter(): BindPresenterImpl {
        return BindPresenterImpl()
    }

    fun onReload() {
    }

    companion object {
        /**
         * Static, so the listener outlives a single fragment and is shared by all instances.
         */
        private var vehicleListener: BindVehicleActivity.FragmentCallback? = null
        private var setupStage = 1
        /**
         * Set true by fillBikeInfo whenever bindInfo has bike_info; other code reads it through
         * isHasBikeInfo.
         */
        private var hasBikeInfo: Boolean = false
        /** Set once the set-up step has been shown; back from it then leaves binding for the home screen. */
        var isInitCarInfoFragment = false
        fun setVehicleListener(listener: BindVehicleActivity.FragmentCallback?) {
            vehicleListener = listener
        }
        fun setHasBikeInfo(hasInfo: Boolean) {
            hasBikeInfo = hasInfo
        }
        fun isHasBikeInfo(): Boolean {
            return hasBikeInfo
        }
    }
}

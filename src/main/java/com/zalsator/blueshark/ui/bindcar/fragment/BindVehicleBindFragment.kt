package com.zalsator.blueshark.ui.bindcar.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.veltanix.demo.basis.base.BaseFragment
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.contract.bind.BindVehicleView
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateBindStatusBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateCarInfoBean
import com.zalsator.blueshark.mvp.presenter.bind.BindPresenterImpl
import com.zalsator.blueshark.ui.bindcar.BindVehicleActivity

/**
 * 绑定车辆: the connected vehicle waits for its button (two minutes). Once the rider has pressed it and
 * confirms, the vehicle's status is read; bound, the backend binds it to the rider, its key is stored and the
 * set-up step follows. The wait running out or the link dropping sends the rider back to the search.
 */
class BindVehicleBindFragment : BaseFragment<BindVehicleView, BindPresenterImpl>(), BindVehicleView {
    private val tag = "BindVehicleBind"
    private var bindInfo: BsGetBindInfoBean.DataBean.BindInfoBean? = null

    private val linkDropped = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) = failed(R.string.ble_connection_vehicle_error_tx.getBsString())

        override fun onErrorCallBack(msg: String, timeOutTopic: String?) {}
    }

    fun setBindInfo(info: BsGetBindInfoBean.DataBean.BindInfoBean?) {
        bindInfo = info
    }

    override fun getLayoutId(): Int = R.layout.fragment_bind_vehicle_bind

    override fun createPresenter(): BindPresenterImpl = BindPresenterImpl()

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        setOnClick(findView(R.id.tvBindVehicleBind))
    }

    override fun initData() = startWaiting()

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) stopWaiting() else startWaiting()
    }

    override fun onDestroyView() {
        stopWaiting()
        super.onDestroyView()
    }

    private fun startWaiting() {
        findView<TextView>(R.id.tvBindVehicleTip).text = getBsString(R.string.bind_tx)
        DataAnalysis.getInstance().register(BsConstants.BLE_CONNECT_CLOSE, tag, linkDropped)
        presenter?.startCountdown()
    }

    private fun stopWaiting() {
        DataAnalysis.getInstance().unregister(BsConstants.BLE_CONNECT_CLOSE, tag)
        presenter?.disposeRequests()
    }

    /** The bind did not happen: [msg] says why, and the rider searches again. */
    private fun failed(msg: String?) {
        stopWaiting()
        msg.showBsToast()
        callback?.showStep(2, isNext = true)
    }

    override fun baseResultOnClick(v: View) {
        // the rider pressed the vehicle's button: is it bound now?
        presenter?.checkDeviceStatus()
    }

    override fun resultDeviceStatus(isOk: Boolean, msg: String?) {
        if (isOk) {
            presenter?.updateBindStatus(hashMapOf(BsConstants.BIKE_ID_KEY to (bindInfo?.bike_info?.bike_id ?: 0)))
        } else {
            // still waiting for its button: the wait starts again
            findView<TextView>(R.id.tvBindVehicleTip).text = msg
            presenter?.startCountdown()
        }
    }

    override fun resultUpdateBindStatus(bean: BsUpdateBindStatusBean?) {
        if (SessionManager.checkResponse(bean?.state, bean?.state_info, this)) {
            stopWaiting()
            BsApplication.getDbHelper()?.saveBindInfo(bindInfo)
            callback?.showStep(4, bindInfo = bindInfo)
        } else {
            failed(null)
        }
    }

    override fun countdownFinished() = failed(R.string.add_bike_error.getBsString())

    override fun resultBindInfo(bean: BsGetBindInfoBean?) {}

    override fun resultUpdateCarInfo(bean: BsUpdateCarInfoBean?) {}

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}

    override fun hideWaitDialog() {}

    override fun showMessage(message: String?) = message.showBsToast()

    override fun showToast(message: String) = message.showBsToast()

    override fun showError(message: String) = message.showBsToast()

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        /** The binding screen's steps, shared by every instance until it is set again. */
        private var callback: BindVehicleActivity.FragmentCallback? = null

        fun setCallBack(fragmentCallback: BindVehicleActivity.FragmentCallback?) {
            callback = fragmentCallback
        }
    }
}

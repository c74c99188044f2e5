package com.zalsator.blueshark.ui.controllcar

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.view.controllcar.ControllCarView
import com.zalsator.blueshark.mvp.presenter.controllcar.ChangeBikeConfigPresenter
import com.zalsator.blueshark.ui.controllcar.callback.ControllCarCallback
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class ControllTwoFragment : BaseFragment() ,ControllCarView{

    /**
     * 接口回调
     */
    private var callback: ControllCarCallback? = null

    // Each read of presenter builds a new ChangeBikeConfigPresenter, because the getter calls
    // createPresenter every time and keeps no instance.
    override val presenter: ProxyHolder
        get() = createPresenter() as ProxyHolder


    // Returns this so the callback can be set in a chain right after construction. Until it is
    // set, every button click is dropped.
    fun setCallback(callBack: ControllCarCallback): ControllTwoFragment {
        this.callback = callBack
        return this
    }

    fun createPresenter(): ChangeBikeConfigPresenter = ChangeBikeConfigPresenter()


    override fun initViews(view: View?, state: Bundle?) {
        setOnClick(findView(R.id.controll_two_lock_btn))
        setOnClick(findView(R.id.controll_two_start_btn))
        setOnClick(findView(R.id.controll_two_unlock_btn))
        setOnClick(findView(R.id.controll_two_find_btn))
        setOnClick(findView(R.id.controll_two_bucket_btn))
        setOnClick(findView(R.id.controll_two_no_voice_lock_btn))
    }

    override fun initData() {

    }

    // The lock, unlock and silent-lock buttons share onLockControl and differ only by their
    // BsConstants code. The when has no else, so an unlisted view id does nothing.
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.controll_two_lock_btn -> {
                callback?.onLockControl(BsConstants.CTRL_LOCK)
            }

            R.id.controll_two_start_btn -> {
                // Start, find and bucket always pass true; this fragment never sends false.
                callback?.onStartClick(true)
            }

            R.id.controll_two_unlock_btn -> {
                callback?.onLockControl(BsConstants.CTRL_UNLOCK)
            }

            R.id.controll_two_find_btn -> {
                callback?.onFindClick(true)
            }

            R.id.controll_two_bucket_btn -> {
                callback?.onBucketClick(true)
            }

            R.id.controll_two_no_voice_lock_btn -> {
                callback?.onLockControl(BsConstants.CTRL_LOCK_NO_VOICE)
            }
        }
    }

    // This fragment leaves every ControllCarView result below empty. Only button clicks leave it,
    // through callback.
    override fun showMessage(msg: String?, status: Boolean, url: String?) {

    }

    override fun onLoadComplete() {

    }

    override fun onLoadingChanged(loading: Boolean) {
    }

    override fun formatData(webId: Int, data: Int?, msg: String?, status: Boolean?) {
    }


    override fun showErrorMessage(msg: String) {

    }

    override fun getLayoutId(): Int = R.layout.fragment_controll_ctrl_tmpl_two
    override fun onOperationResult(success: Boolean, msg: String?) {
    }



    override fun showWarning(msg: String) {

    }


    override fun onResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBatteryInfo(
            success: Boolean,
            highBatt: BattInfoBean.BodyBean.BattBean?,
            lowBatt: BattInfoBean.BodyBean.BattBean?,
            ctrl: BattInfoBean.BodyBean.EmerBattBean?
    ) {

    }


    override fun onStatusChanged(success: Boolean, mode: Int?) {

    }

    override fun onDataRefresh() {

    }

    override fun handleResponse(webId: Int, data: Int?, msg: String?, status: Boolean?) {
    }

    override fun onMessageResult(success: Boolean, s: String?) {

    }

    override fun showToast(content: String?) {

    }


    override fun onStateResponse(webId: Int, data: Int?, msg: String?, status: Boolean?) {
    }

    override fun onFailure(webId: Int, data: Int?, msg: String?, status: Boolean?) {

    }

    override fun onError(webId: Int, data: Int?, msg: String?, status: Boolean?) {

    }
}

/*
 * Shows a vehicle control panel with six buttons and passes each tap, as a lock mode constant or a
 * true flag, to a ControllCarCallback supplied from outside. setCallback must be called before the
 * buttons are used, because every click goes through a safe call on callback and does nothing
 * while it is null. The fragment also acts as the ControllCarView for its
 * ChangeBikeConfigPresenter, and only operation results change what the panel shows.
 */
package com.zalsator.blueshark.ui.controllcar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.contract.car.ControllCarView
import com.zalsator.blueshark.mvp.presenter.car.ChangeBikeConfigPresenter
import com.zalsator.blueshark.ui.controllcar.callback.ControllCarCallback
import com.veltanix.demo.basis.base.BaseFragment

class ControllTwoFragment : BaseFragment<ControllCarView, ChangeBikeConfigPresenter>() ,ControllCarView{

    /**
     * 接口回调
     */
    private var callback: ControllCarCallback? = null

    /**
     * Returns the same fragment so the callback can be chained onto construction; calling it again
     * replaces the earlier callback.
     */
    fun setCallback(callBack: ControllCarCallback): ControllTwoFragment {
        this.callback = callBack
        return this
    }

    /**
     * Builds a new ChangeBikeConfigPresenter on each call; the fragment keeps no reference to it
     * here.
     */
    override fun createPresenter(): ChangeBikeConfigPresenter = ChangeBikeConfigPresenter()


    /**
     * Registers the six buttons with setOnClick; baseResultOnClick matches on these same ids, so a
     * new button needs an entry in both places.
     */
    override fun initView(view: View?, state: Bundle?) {
        setOnClick(findView(R.id.controll_two_lock_btn))
        setOnClick(findView(R.id.controll_two_start_btn))
        setOnClick(findView(R.id.controll_two_unlock_btn))
        setOnClick(findView(R.id.controll_two_find_btn))
        setOnClick(findView(R.id.controll_two_bucket_btn))
        setOnClick(findView(R.id.controll_two_no_voice_lock_btn))
    }

    override fun initData() {

    }

    /**
     * Three buttons share onLockControl and differ only in the constant (lock, unlock, lock
     * without voice); the other three call their own callback with true. Any other id matches no
     * branch and is ignored.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.controll_two_lock_btn -> {
                callback?.onLockControl(BsConstants.CTRL_LOCK)
            }

            R.id.controll_two_start_btn -> {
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

    // Only onOperationResult, the vehicle's answer to a control, is shown (in the panel's state line); every
    // other ControllCarView result below is left empty. Button clicks leave it through callback.
    override fun showWaitDialog(msg: String?, status: Boolean, url: String?) {

    }

    override fun hideWaitDialog() {

    }

    fun onLoadingChanged(loading: Boolean) {
    }

    override fun formatData(webId: Int, data: Int?, msg: String?, status: Boolean?) {
    }


    override fun showError(msg: String) {

    }

    override fun getLayoutId(): Int = R.layout.fragment_controll_ctrl_tmpl_two
    /**
     * success is not used, so a failed operation shows its message the same way as a successful
     * one; a null msg leaves the state line empty.
     */
    override fun onOperationResult(success: Boolean, msg: String?) {
        findView<TextView>(R.id.controll_two_state_tv).text = msg
    }



    override fun showToast(msg: String) {

    }


    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Adds nothing to the base behaviour; only the parent's teardown runs.
     */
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

    fun onDataRefresh() {

    }

    override fun handleResponse(webId: Int, data: Int?, msg: String?, status: Boolean?) {
    }

    override fun onMessageResult(success: Boolean, s: String?) {

    }

    override fun showMessage(content: String?) {

    }


    override fun onStateResponse(webId: Int, data: Int?, msg: String?, status: Boolean?) {
    }

    override fun onFailure(webId: Int, data: Int?, msg: String?, status: Boolean?) {

    }

    override fun onError(webId: Int, data: Int?, msg: String?, status: Boolean?) {

    }
}

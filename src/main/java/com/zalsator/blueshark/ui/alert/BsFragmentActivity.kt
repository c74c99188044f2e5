/*
 * Hosts an AlertWebFragment chosen by an int alert id taken from the intent. initViews reads
 * ALERT_KEY, hands the id to the fragment and puts the fragment into the layout's container. The
 * other BaseView and activity hooks do nothing, and the presenter is an empty ProxyHolder
 * subclass.
 */
package com.zalsator.blueshark.ui.alert

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.ALERT_KEY
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.veltanix.demo.basis.trust.utils.TrustLog

class BsFragmentActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {
    private val TAG = BsFragmentActivity::class.java.canonicalName!!

    override fun showWaitDialog(message: String?, cancelable: Boolean, cancelListener: String?) {

    }

    override fun showMessage(message: String?) {

    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.bs_fragment_activitiy_layout
    }

    override fun showToast(msg: String) {

    }

    override fun hideWaitDialog() {

    }

    override fun baseResultOnClick(v: View) {

    }

    override fun showError(msg: String) {

    }

    override fun initViews() {

        // A missing extra gives -1, which is passed to the fragment unchanged.
        var alterType=this@BsFragmentActivity.intent.getIntExtra(ALERT_KEY,-1)

        var bsAlert= AlertWebFragment()

        bsAlert.setAlertId(alterType)

        TrustLog.logDebug(TAG,"BsFragmentActivity :initData()")

        // replace removes any fragment already in the container, so only this alert is shown
        // there.
        supportFragmentManager.beginTransaction().replace(R.id.bs_fragment_activity_fragmentlayout,bsAlert).commit()
    }

    override fun initData2(bundle: Bundle?) {

    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        return BsFragmentActivityPresenter()
    }

    class BsFragmentActivityPresenter:ProxyHolder<BaseView>()
}

/*
 * Shows the light-app screen: a page titled with the light_app_lab string whose back button closes
 * the activity. It builds on TrustMVPActivtiy with an empty AppsPresenter. Every BaseView callback
 * has an empty body, so toasts, errors, messages and wait dialogs requested of this screen are
 * ignored.
 */
package com.zalsator.blueshark.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

class AppsActivity :
    TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {


    override fun getLayoutId(): Int {
        return R.layout.activity_apps
    }

    override fun initViews() {
    }

    override fun initData2(savedInstanceState: Bundle?) {
        val titleBackBtn = findViewById<ImageView>(R.id.title_back_btn)
        // Clicks registered through baseSetOnClick are handled in baseResultOnClick below.
        baseSetOnClick(titleBackBtn)
        findViewById<TextView>(R.id.title_tx).text=R.string.light_app_lab.getBsString()
    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        return  AppsPresenter()
    }


    override fun showToast(msg: String) {

    }

    override fun showError(msg: String) {

    }

    override fun hideWaitDialog() {

    }

    override fun showWaitDialog(title: String?, cancelable: Boolean, message: String?) {

    }

    override fun showMessage(message: String?) {

    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Adds nothing to ProxyHolder. createPresenter returns a new instance of it.
     */
    class AppsPresenter : ProxyHolder<BaseView>() {



    }

    override fun baseResultOnClick(v: View) {
        // Every click delivered here closes the screen, whichever view it came from.
        finish()
    }


}

/*
 * VersionPresenter is used here only for its app-config request. initViews asks for the config,
 * and onAppConfigLoaded rebuilds the phone list from service_phone, one inflated TextView row per
 * entry. The version reply is ignored, load errors show as a toast, and the other view calls do
 * nothing.
 */
package com.zalsator.blueshark.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.contract.main.VersionView
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.zalsator.blueshark.mvp.presenter.version.VersionPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy

/**
 * SOS / rescue service: the service lines of the app config (name and number), each opening the
 * phone's dialer on its number.
 */
@Route(path = "/activity/SosActivity")
class SosServiceActivity : TrustMVPActivtiy<VersionView, VersionPresenter>(), VersionView {

    override fun getLayoutId(): Int = R.layout.activity_sos_service

    override fun initData2(savedInstanceState: Bundle?) {}

    override fun initViews() {
        findViewById<View>(R.id.sos_back_btn).setOnClickListener { finish() }
        // With no presenter, nothing loads and the list stays as the layout has it.
        presenterOrNull?.loadConfig()
    }

    override fun onAppConfigLoaded(bean: BsAppConfigBean?) {
        val list = findViewById<LinearLayout>(R.id.sos_phone_list)
        // Cleared first, so a second config reply replaces the rows instead of adding to them.
        list.removeAllViews()
        // A null bean, data or service_phone leaves the list empty.
        bean?.data?.service_phone?.forEach { line ->
            val row = layoutInflater.inflate(R.layout.item_sos_phone, list, false) as TextView
            // A missing name or phone shows as blank in the row's text.
            row.text = getBsString(R.string.sos_phone_item, line.name ?: "", line.phone ?: "")
            // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
            row.setOnClickListener { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + line.phone))) }
            list.addView(row)
        }
    }

    override fun onAppVersionLoaded(bean: BsAppVersionInfoBean?) {}

    override fun baseResultOnClick(v: View) {}

    override fun createPresenter(): VersionPresenter = VersionPresenter()

    override fun showMessage(message: String?) {}

    override fun showToast(message: String) {}

    override fun showError(message: String) {
        showBsToast(message)
    }

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}

    override fun hideWaitDialog() {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
}

/*
 * A display-only screen. initViews reads the stored location for TrustAppConfig.currentBikeId once
 * and writes it as text, so the text does not update while the screen is open. Its presenter is an
 * empty ProxyHolder, and every view callback does nothing, as the screen sends no requests.
 */
package com.zalsator.blueshark.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.dataanalysis.BikeDataStore
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * Find the vehicle: the last position the chosen vehicle reported (kept from the real-time server's
 * location topic), or that none has come yet.
 */
@Route(path = "/activity/FindBsActivity")
class FindBsActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {

    override fun getLayoutId(): Int = R.layout.activity_find_bs

    override fun initData2(savedInstanceState: Bundle?) {}

    override fun initViews() {
        findViewById<View>(R.id.find_bs_back_btn).setOnClickListener { finish() }
        // A missing stored location or a null body leaves gps null.
        val gps = BikeDataStore().getCarLocation(TrustAppConfig.currentBikeId)?.body?.gps
        // A position of 0,0 counts as none. GpsBean defaults both coordinates to 0.0, so a body
        // that came without them reads the same.
        findViewById<TextView>(R.id.find_bs_position_tv).text =
            if (gps == null || (gps.lat == 0.0 && gps.lng == 0.0)) getBsString(R.string.find_bs_no_position)
            else getBsString(R.string.find_bs_position, gps.lat.toString(), gps.lng.toString())
    }

    override fun baseResultOnClick(v: View) {}

    /**
     * An anonymous empty subclass, as the base activity needs a presenter even though none is
     * used.
     */
    override fun createPresenter(): ProxyHolder<BaseView> = object : ProxyHolder<BaseView>() {}

    override fun showMessage(message: String?) {}

    override fun showToast(message: String) {}

    override fun showError(message: String) {}

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}

    override fun hideWaitDialog() {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: android.content.Intent?) {}
}

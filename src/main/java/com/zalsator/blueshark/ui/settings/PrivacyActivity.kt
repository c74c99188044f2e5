/*
 * Shows a privacy screen with a back button and one settings row for system permissions. initData2
 * registers both views with setOnClick, so taps reach baseResultOnClick, which acts on the view
 * id. A presenter is created through getPresenterHelper, but every view callback here (wait
 * dialogs, messages, errors and toggle results) is left empty, so nothing the presenter reports is
 * shown.
 */
package com.zalsator.blueshark.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.changeSettingItem2Layout
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.mvp.navigation.NotifyToggleView
import com.zalsator.blueshark.mvp.presenter.account2.VerifyCodePresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.TrustAppUtils

class PrivacyActivity : TrustMVPActivtiy<NotifyToggleView, ProxyHolder<NotifyToggleView>>(), NotifyToggleView {

    /**
     * Declared as VerifyCodePresenter so that createPresenter can return it as the ProxyHolder
     * that the base activity expects.
     */
    fun getPresenterHelper(): VerifyCodePresenter = PrivacyPresenter()
    override fun createPresenter(): ProxyHolder<NotifyToggleView> = getPresenterHelper()
    override fun getLayoutId(): Int = R.layout.activity_privacy


    override fun initViews() {}

    override fun initData2(savedInstanceState: Bundle?) {

        val titileBtn = findViewById<ImageView>(R.id.title_back_btn)
        setOnClick(titileBtn)

        val settingsLayout = findViewById<View>(R.id.settings_layout)
        setOnClick(settingsLayout)

        val titileTx = findViewById<TextView>(R.id.title_tx)
        titileTx.text = getBsString(R.string.privacy_tx)

        // Looks up the same settings_layout view again and fills it with the system-permission
        // title and message; the null and false arguments are passed straight to
        // changeSettingItem2Layout.
        val settingsLayout2 = findViewById<View>(R.id.settings_layout)
        changeSettingItem2Layout(
                settingsLayout2,
                R.string.system_perssion,
                R.string.system_perssion_msg,
                null,
                false
        )
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun showWaitDialog(message: String?, cancelable: Boolean, tag: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun showMessage(message: String?) {
    }

    override fun showToast(message: String) {
    }

    override fun showError(errorMsg: String) {
    }

    override fun baseResultOnClick(v: View) {

        // Only the two registered ids are handled; a click from any other view does nothing.
        when (v.id) {
            R.id.title_back_btn -> {
                finish()
            }
            R.id.settings_layout -> {
                // Hands this activity to TrustAppUtils.openAppSettings.
                TrustAppUtils.openAppSettings(this)
            }
        }
    }

    override fun onToggleOn(isSuccess: Boolean) {
    }

    override fun onToggleOff(isSuccess: Boolean) {
    }


}

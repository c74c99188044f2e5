/*
 * Turns each settings row into a navigation through one click handler. initData2 sets the title
 * and registers seven views, and baseResultOnClick switches on the view id. Most rows go by
 * ArouterManager routes; navigation preferences uses an explicit Intent. Logout ends the session
 * before the screen closes. No state is kept, and the view callbacks are all empty.
 */
package com.zalsator.blueshark.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.settings.NavigationPreferencesActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * The app's settings: account and security, the app's mileage unit, the time zone, navigation
 * preferences, help, and logging out (the session ends and the login screen opens, as on a token error).
 */
@Route(path = "/activity/GeneralSettingsActivity")
class GeneralSettingsActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {

    override fun getLayoutId(): Int = R.layout.activity_general_settings

    override fun initData2(savedInstanceState: Bundle?) {
        // The title is set in initData2; initViews has nothing to do.
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.general_settings_title)
        setOnClickListeners(
            findViewById(R.id.title_back_btn), findViewById(R.id.general_settings_safety_btn), findViewById(R.id.general_settings_unit_btn),
            findViewById(R.id.general_settings_time_zone_btn), findViewById(R.id.general_settings_navigation_btn),
            findViewById(R.id.general_settings_help_btn), findViewById(R.id.general_settings_logout_btn)
        )
    }

    override fun initViews() {}

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.title_back_btn -> finish()
            R.id.general_settings_safety_btn -> ArouterManager.navigateToSafety()
            // CarsEditActivity makes this same call with false; the flag is the only difference
            // between the two calls.
            R.id.general_settings_unit_btn -> ArouterManager.navigateToEnUnit(true)
            R.id.general_settings_time_zone_btn -> ArouterManager.navigateToEnTimeZone()
            // The one row started with an explicit Intent instead of a route.
            R.id.general_settings_navigation_btn -> startActivity(Intent(this, NavigationPreferencesActivity::class.java))
            R.id.general_settings_help_btn -> ArouterManager.navigateToWebViewHelp()
            R.id.general_settings_logout_btn -> {
                // A new SessionManager is made for each logout. The session ends before finish, so
                // this screen closes after it.
                SessionManager().logout()
                finish()
            }
        }
    }

    override fun createPresenter(): ProxyHolder<BaseView> = object : ProxyHolder<BaseView>() {}

    /**
     * Nothing on this screen reports messages or waits, so every view callback is empty.
     */
    override fun showMessage(message: String?) {}

    override fun showToast(message: String) {}

    override fun showError(message: String) {}

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}

    override fun hideWaitDialog() {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
}

/*
 * A hub for one vehicle. initViews fixes bikeId and sets the title from the cached user's vehicle
 * list, and each row click routes to another screen with that id. bike() searches the list again
 * on each call rather than keeping a copy, so the title and the service row see the list as it is
 * at that moment. Eleven views are registered, and only back closes the page.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.homeUser
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * The chosen vehicle's page (navigateToCarsEdit, or back from a finished update): its information,
 * settings, battery, firmware update, vehicle system, connected service, alarms, privacy, and deleting it.
 * Each row opens its screen by route with the vehicle's id; the mileage unit's row, the connected vehicle's unit.
 */
@Route(path = "/activity/CarsEditActivity")
class CarsEditActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {
    /**
     * Stays -1 only until initViews sets it.
     */
    private var bikeId = -1

    override fun getLayoutId(): Int = R.layout.activity_cars_edit

    override fun initData2(savedInstanceState: Bundle?) {
        setOnClickListeners(
            findViewById(R.id.title_back_btn), findViewById(R.id.cars_edit_info_btn), findViewById(R.id.cars_edit_config_btn),
            findViewById(R.id.cars_edit_battery_btn), findViewById(R.id.cars_edit_update_btn), findViewById(R.id.cars_edit_system_btn),
            findViewById(R.id.cars_edit_service_btn), findViewById(R.id.cars_edit_alert_btn), findViewById(R.id.cars_edit_privacy_btn),
            findViewById(R.id.cars_edit_delete_btn), findViewById(R.id.cars_edit_unit_btn)
        )
    }

    override fun initViews() {
        // CAR_KEY comes first, then INTENT_EDIT_BIKE_ID, then the chosen vehicle. With only
        // INTENT_EDIT_BIKE_ID = 5 the id is 5; with neither extra it is currentBikeId.
        bikeId = intent.getIntExtra(BsConstants.CAR_KEY, intent.getIntExtra(BsConstants.INTENT_EDIT_BIKE_ID, TrustAppConfig.currentBikeId))
        // If the list has no vehicle with this id, the title is set to null.
        findViewById<TextView>(R.id.title_tx).text = bike()?.bike_name
    }

    /** The vehicle in the home's user (the demo user for a guest). */
    private fun bike(): CarInfoBean? = homeUser(authentication.user)?.userBikeList?.bikes?.firstOrNull { it.bike_id == bikeId }

    /**
     * A fresh bundle is built for each click; CarInfoActivity reads the id back from CAR_KEY.
     */
    private fun carBundle() = Bundle().apply { putInt(BsConstants.CAR_KEY, bikeId) }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.title_back_btn -> finish()
            R.id.cars_edit_info_btn -> ArouterManager.navigate("/activity/CarInfoActivity", carBundle())
            R.id.cars_edit_config_btn -> ArouterManager.navigate("/activity/ChangeBikeConfigActivity", carBundle())
            // The unit screen gets no vehicle id; the false flag is all that sets it apart from
            // the app's unit setting.
            R.id.cars_edit_unit_btn -> ArouterManager.navigateToEnUnit(false)
            // The battery screen gets the id under EXTRA_BATTERY_TYPE, not CAR_KEY.
            R.id.cars_edit_battery_btn ->
                ArouterManager.navigate("/activity/BatteryActivity", Bundle().apply { putInt(BsConstants.EXTRA_BATTERY_TYPE, bikeId) })
            R.id.cars_edit_update_btn -> ArouterManager.navigateToBikeUpdate(bikeId)
            R.id.cars_edit_system_btn -> ArouterManager.navigateToIntelligentVehicleSystem(bikeId)
            // The service screen needs the vehicle object too; if the id is not in the cached
            // list, the click does nothing.
            R.id.cars_edit_service_btn -> bike()?.let { ArouterManager.navigateToIntelligentService(bikeId, it) }
            R.id.cars_edit_alert_btn -> ArouterManager.navigateToAlert(bikeId)
            R.id.cars_edit_privacy_btn -> ArouterManager.navigateToPrivacyCar(bikeId)
            R.id.cars_edit_delete_btn -> ArouterManager.navigateToVehicleDelete(bikeId)
        }
    }

    override fun createPresenter(): ProxyHolder<BaseView> = object : ProxyHolder<BaseView>() {}

    override fun showMessage(message: String?) {}

    override fun showToast(message: String) {}

    override fun showError(message: String) {}

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}

    override fun hideWaitDialog() {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
}

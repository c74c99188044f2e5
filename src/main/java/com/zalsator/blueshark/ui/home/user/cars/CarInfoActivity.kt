/*
 * Asks CarInfoPresenter for the vehicle list and shows one entry from it. initViews fixes bikeId
 * and starts the request; a guest's request carries the isUseDemoToken flag. The presenter answers
 * through resultCarInfo, which checks the state and picks the vehicle whose bike_id equals bikeId.
 * It then fills five text views on the UI thread. Messages and errors all become toasts.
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
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.presenter.car.CarInfoPresenter
import com.zalsator.blueshark.mvp.view.car.CarInfoView
import com.veltanix.demo.basis.base.TrustMVPActivtiy

/**
 * The vehicle's information (name, brand, model, VIN, the day it was bound) as the server lists the
 * user's vehicles (a guest's are the demo user's). The vehicle is the one the intent names (CAR_KEY),
 * else the chosen one.
 */
@Route(path = "/activity/CarInfoActivity")
class CarInfoActivity : TrustMVPActivtiy<CarInfoView, CarInfoPresenter>(), CarInfoView {
    /**
     * Stays -1 only until initViews replaces it with the extra or the chosen vehicle's id.
     */
    private var bikeId = -1

    override fun getLayoutId(): Int = R.layout.activity_car_info

    override fun initData2(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.car_info_title)
        setOnClick(findViewById(R.id.title_back_btn))
    }

    override fun initViews() {
        // Without CAR_KEY the chosen vehicle is shown: with currentBikeId 7, bikeId becomes 7.
        bikeId = intent.getIntExtra(BsConstants.CAR_KEY, TrustAppConfig.currentBikeId)
        // If presenterOrNull is null no request goes out and the fields stay empty; a guest sends
        // isUseDemoToken = true, anyone else an empty map.
        presenterOrNull?.requestCarInfo(if (isDemoStatus()) hashMapOf("isUseDemoToken" to true) else hashMapOf())
    }

    override fun resultCarInfo(bean: BsGetCarInfoBean?) {
        // A null reply or a failed state check leaves the fields as they are.
        if (bean == null || !SessionManager.checkResponse(bean.getState(), bean.getState_info(), this)) return
        // If no vehicle in the list has this bikeId, nothing is shown.
        val bike = bean.getData()?.bikes?.firstOrNull { it.bike_id == bikeId } ?: return
        // The view updates are posted to the UI thread, so this callback may be called from any
        // thread.
        runOnUiThread {
            findViewById<TextView>(R.id.car_info_name_tv).text = bike.bike_name
            // A missing value is formatted into the string template as an empty string; bike.model
            // is read without a null check, and only its name may be null.
            findViewById<TextView>(R.id.car_info_brand_tv).text = getBsString(R.string.car_info_brand, bike.brand?.brand_name ?: "")
            findViewById<TextView>(R.id.car_info_model_tv).text = getBsString(R.string.cars_model_name_tx, bike.model.model_name ?: "")
            findViewById<TextView>(R.id.car_info_vin_tv).text = getBsString(R.string.cars_vin_tx, bike.vin ?: "")
            findViewById<TextView>(R.id.car_info_bound_tv).text = getBsString(R.string.car_info_bound, bike.binded_time ?: "")
        }
    }

    override fun baseResultOnClick(v: View) {
        // Back is the only registered view, so other ids cannot arrive here.
        if (v.id == R.id.title_back_btn) finish()
    }

    override fun createPresenter(): CarInfoPresenter = CarInfoPresenter()

    override fun showMessage(message: String?) = showBsToast(message)

    override fun showToast(message: String) = showBsToast(message)

    override fun showError(message: String) = showBsToast(message)

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}

    override fun hideWaitDialog() {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
}

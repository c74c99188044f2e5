package com.zalsator.blueshark.ui.home.user.cars

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Routes
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.BOOLEAN_KEY
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_BIKE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.ui.settings.PrivacyCarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The vehicle's page: each row opens its screen for the vehicle, by route. */
@RunWith(RobolectricTestRunner::class)
class CarsEditActivityTest {
    @Test
    fun eachRowOpensItsScreenForTheVehicle() {
        authentication.setUserInfo(5, "token5", phone = "13800000000")
        authentication.setCarInfo(BsGetCarInfoBean.DataBean().apply {
            bikes = listOf(CarInfoBean().apply { bike_id = 1; bike_name = "R1" }, CarInfoBean().apply { bike_id = 7; bike_name = "R7" })
        })
        val routes = Routes.record()
        val intent = Intent(RuntimeEnvironment.getApplication(), CarsEditActivity::class.java).putExtra(BsConstants.CAR_KEY, 7)
        val page = Robolectric.buildActivity(CarsEditActivity::class.java, intent).setup().get()
        assertEquals("R7", page.findViewById<TextView>(R.id.title_tx).text.toString())

        val rows = listOf(R.id.cars_edit_info_btn, R.id.cars_edit_config_btn, R.id.cars_edit_battery_btn, R.id.cars_edit_update_btn,
            R.id.cars_edit_system_btn, R.id.cars_edit_service_btn, R.id.cars_edit_alert_btn, R.id.cars_edit_privacy_btn, R.id.cars_edit_delete_btn, R.id.cars_edit_unit_btn)
        rows.forEach { page.findViewById<TextView>(it).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("/activity/CarInfoActivity", "/activity/ChangeBikeConfigActivity", "/activity/BatteryActivity",
            "/activity/BikeUpdateActivity", "/activity/IntelligentVehicleSystemActivity", "/activity/IntelligentServiceActivity",
            "/activity/AlertActivity", "/activiy/PrivacyCarActivity", "/activity/VehicleDeleteActivity", "/activity/EnUnitActivity"), Routes.paths())
        assertEquals(7, routes[0].extras.getInt(BsConstants.CAR_KEY))
        assertEquals(7, routes[2].extras.getInt(BsConstants.EXTRA_BATTERY_TYPE))
        assertEquals("R7", (routes[5].extras.getSerializable("carInfoBean") as CarInfoBean).bike_name)
        // the privacy group is registered: its route resolves to the privacy screen, for this vehicle
        assertEquals(PrivacyCarActivity::class.java, routes[7].destination)
        assertEquals(7, routes[7].extras.getInt(TYPE_BIKE_KEY))
        // the vehicle's unit, not the app's
        assertFalse(routes[9].extras.getBoolean(BOOLEAN_KEY))
    }
}

package com.zalsator.blueshark.ui.home.user.cars

import android.widget.TextView
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.BOOLEAN_KEY
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_BIKE_KEY
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.ui.battery.BatteryActivity
import com.zalsator.blueshark.ui.securitysettings.AlertActivity
import com.zalsator.blueshark.ui.settings.ChangeBikeConfigActivity
import com.zalsator.blueshark.ui.settings.EnUnitActivity
import com.zalsator.blueshark.ui.settings.PrivacyCarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The vehicle's page, from the app's start and the drawer: each row opens its screen for the vehicle, by route. */
@RunWith(RobolectricTestRunner::class)
class CarsEditActivityTest {
    @Test
    fun eachRowOpensItsScreenForTheVehicle() {
        val (realtime, backend) = BoundRider.standIns()
        try {
            BoundRider.logIn()
            val page = Screens.carsEdit()
            assertEquals("Blue Shark R1", page.findViewById<TextView>(R.id.title_tx).text.toString())

            val rows = listOf(R.id.cars_edit_info_btn, R.id.cars_edit_config_btn, R.id.cars_edit_battery_btn, R.id.cars_edit_update_btn,
                R.id.cars_edit_system_btn, R.id.cars_edit_service_btn, R.id.cars_edit_alert_btn, R.id.cars_edit_privacy_btn, R.id.cars_edit_delete_btn, R.id.cars_edit_unit_btn)
            val opened = rows.map {
                page.findViewById<TextView>(it).performClick()
                Screens.next()
            }
            assertEquals(listOf(CarInfoActivity::class.java, ChangeBikeConfigActivity::class.java, BatteryActivity::class.java,
                BikeUpdateVersionActivity::class.java, IntelligentVehicleSystemActivity::class.java, IntelligentServiceActivity::class.java,
                AlertActivity::class.java, PrivacyCarActivity::class.java, VehicleDeleteActivity::class.java, EnUnitActivity::class.java).map { it.name },
                opened.map { it.component!!.className })
            assertEquals(1, opened[0].getIntExtra(BsConstants.CAR_KEY, -1))
            assertEquals(1, opened[2].getIntExtra(BsConstants.EXTRA_BATTERY_TYPE, -1))
            assertEquals("Blue Shark R1", (opened[5].getSerializableExtra("carInfoBean") as CarInfoBean).bike_name)
            assertEquals(1, opened[7].getIntExtra(TYPE_BIKE_KEY, -1))
            // the vehicle's unit, not the app's
            assertFalse(opened[9].getBooleanExtra(BOOLEAN_KEY, true))
        } finally {
            backend.close()
            realtime.close()
            Screens.reset()
        }
    }
}

/*
 * Drives the app from login through the home to one vehicle's page, taps each of ten rows, and
 * checks which activity each tap started and what extras it carried. The started intents are
 * collected in row order, so the class list, the key list and the extra checks all line up with
 * the rows list by index. The servers started at the top are closed and the screens reset in the
 * finally block, so a failing assertion still tears them down.
 */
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

/** The vehicle's page, from the app's start and the drawer: each row opens its screen for that vehicle, by route. */
@RunWith(RobolectricTestRunner::class)
class CarsEditActivityTest {
    @Test
    fun eachRowOpensItsScreenForTheVehicle() {
        // standIns returns a pair that is split into the two servers; both must be closed in the
        // finally block below.
        val (realtime, backend) = BoundRider.standIns()
        try {
            BoundRider.logIn()
            // the rider's second vehicle chosen in the drawer, then its row opens its page
            val home = Screens.home()
            Screens.tapVehicle(home, 1)
            // This blocks until the drawer tap has switched the current bike id to 2, so the page
            // opened next belongs to that vehicle.
            Screens.waitFor { BsConstants.currentBikeId == 2 }
            // Index 1 is the same second vehicle chosen with tapVehicle above.
            val page = Screens.carsEdit(home, 1)
            assertEquals("Blue Shark R2", page.findViewById<TextView>(R.id.title_tx).text.toString())

            val rows = listOf(R.id.cars_edit_info_btn, R.id.cars_edit_config_btn, R.id.cars_edit_battery_btn, R.id.cars_edit_update_btn,
                R.id.cars_edit_system_btn, R.id.cars_edit_service_btn, R.id.cars_edit_alert_btn, R.id.cars_edit_privacy_btn, R.id.cars_edit_delete_btn, R.id.cars_edit_unit_btn)
            // map keeps the order of rows, and Screens.next is read right after each click, so
            // opened[i] is the intent started by rows[i].
            val opened = rows.map {
                page.findViewById<TextView>(it).performClick()
                Screens.next()
            }
            // The comparison uses class names because an intent's component holds the class name
            // as a string, not the Class.
            assertEquals(listOf(CarInfoActivity::class.java, ChangeBikeConfigActivity::class.java, BatteryActivity::class.java,
                BikeUpdateVersionActivity::class.java, IntelligentVehicleSystemActivity::class.java, IntelligentServiceActivity::class.java,
                AlertActivity::class.java, PrivacyCarActivity::class.java, VehicleDeleteActivity::class.java, EnUnitActivity::class.java).map { it.name },
                opened.map { it.component!!.className })
            // each for the page's vehicle, under the key its screen reads
            val keys = listOf(BsConstants.CAR_KEY, BsConstants.CAR_KEY, BsConstants.EXTRA_BATTERY_TYPE, BsConstants.CAR_INT_KEY, BsConstants.CAR_KEY,
                BsConstants.CAR_KEY, TYPE_BIKE_KEY, TYPE_BIKE_KEY, BsConstants.CAR_KEY)
            // keys has nine entries, so only the first nine intents are checked for an int extra;
            // the tenth, the unit screen, is checked by its boolean below. With -1 as the default,
            // a missing key shows up as -1 and fails against 2.
            assertEquals(List(9) { 2 }, keys.mapIndexed { i, key -> opened[i].getIntExtra(key, -1) })
            // opened[5] is the intelligent service screen, which also receives the whole vehicle
            // info under "carInfoBean".
            assertEquals("Blue Shark R2", (opened[5].getSerializableExtra("carInfoBean") as CarInfoBean).bike_name)
            // the vehicle's unit, not the app's
            assertFalse(opened[9].getBooleanExtra(BOOLEAN_KEY, true))
        } finally {
            backend.close()
            realtime.close()
            Screens.reset()
        }
    }
}

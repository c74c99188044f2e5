package com.zalsator.blueshark.ui.battery

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.VehicleOnline
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.home.user.cars.CarsEditActivity
import com.zalsator.standin.VehicleStandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The battery screen of the vehicle whose page opens it, refreshed by what the vehicle reports through the real-time server. */
@RunWith(RobolectricTestRunner::class)
class BatteryActivityTest {
    @get:Rule val online = VehicleOnline()

    @Test
    fun theVehiclesPageOpensItsBatteriesRefreshedByItsReportsAndAnEmptyReportShowsNone() {
        // another vehicle is the chosen one: the page's vehicle is shown
        TrustAppConfig.currentBikeId = 2
        Screens.follow()
        val intent = Intent(RuntimeEnvironment.getApplication(), CarsEditActivity::class.java).putExtra(BsConstants.CAR_KEY, VehicleStandIn.BIKE_ID)
        Robolectric.buildActivity(CarsEditActivity::class.java, intent).setup().get().findViewById<View>(R.id.cars_edit_battery_btn).performClick()
        val screen = Screens.open(BatteryActivity::class.java)
        online.vehicle.setBattery(55)
        val capacity = screen.findViewById<TextView>(R.id.battery2_capacity_tx)
        Screens.waitFor { capacity.text.toString() == getBsString(R.string.battery_capacity_tx, 55) }

        // a report that lists no battery: the main battery's slot shows none
        online.vehicle.close()
        online.realtime.report("bike/battery", "{\"body\":{\"bike_id\":${VehicleStandIn.BIKE_ID},\"batt\":[]}}")
        Screens.waitFor { screen.findViewById<View>(R.id.battery2_null_ic).visibility == View.VISIBLE }
        assertEquals(View.GONE, capacity.visibility)
    }
}

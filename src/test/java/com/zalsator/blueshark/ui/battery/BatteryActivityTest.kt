package com.zalsator.blueshark.ui.battery

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.home.user.cars.VehicleOwner
import com.zalsator.standin.VehicleStandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The battery screen of the rider's vehicle, from the app's start and the vehicle's page, refreshed by what the vehicle reports through the real-time server. */
@RunWith(RobolectricTestRunner::class)
class BatteryActivityTest {
    @get:Rule val owner = VehicleOwner()

    @Test
    fun theVehiclesPageOpensItsBatteriesRefreshedByItsReportsAndAnEmptyReportShowsNone() {
        Screens.tap(owner.carsEdit(), R.id.cars_edit_battery_btn)
        val screen = Screens.open(BatteryActivity::class.java)
        owner.vehicle.setBattery(55)
        val capacity = screen.findViewById<TextView>(R.id.battery2_capacity_tx)
        Screens.waitFor { capacity.text.toString() == getBsString(R.string.battery_capacity_tx, 55) }

        // a report that lists no battery: the main battery's slot shows none
        owner.vehicle.close()
        owner.realtime.report("bike/battery", "{\"body\":{\"bike_id\":${VehicleStandIn.BIKE_ID},\"batt\":[]}}")
        Screens.waitFor { screen.findViewById<View>(R.id.battery2_null_ic).visibility == View.VISIBLE }
        assertEquals(View.GONE, capacity.visibility)
    }
}

package com.zalsator.blueshark.ui

import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.dataanalysis.BikeDataStore
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.home.user.cars.VehicleOwner
import com.zalsator.standin.VehicleStandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Find the vehicle, as the rider opens it from the home: the last position their chosen vehicle reported through the real-time server. */
@RunWith(RobolectricTestRunner::class)
class FindBsActivityTest {
    @get:Rule val owner = VehicleOwner()

    @Test
    fun showsTheLastPositionTheVehicleReported() {
        // from the app's start, which connects the real-time server: the vehicle reports every few seconds
        val home = Screens.home()
        Screens.waitFor { BikeDataStore().getCarLocation(VehicleStandIn.BIKE_ID) != null }
        Screens.tap(home, R.id.home_find_bs_btn)
        val screen = Screens.open(FindBsActivity::class.java)
        assertEquals(getBsString(R.string.find_bs_position, "22.5431", "114.0579"),
            screen.findViewById<TextView>(R.id.find_bs_position_tv).text.toString())
    }
}

package com.zalsator.blueshark.ui

import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.VehicleOnline
import com.zalsator.blueshark.bsconfig.dataanalysis.BikeDataStore
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.standin.VehicleStandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Find the vehicle: the last position the chosen vehicle reported through the real-time server. */
@RunWith(RobolectricTestRunner::class)
class FindBsActivityTest {
    @get:Rule val online = VehicleOnline()

    @Test
    fun showsTheLastPositionTheVehicleReported() {
        // the vehicle reports every few seconds
        Screens.waitFor { BikeDataStore().getCarLocation(VehicleStandIn.BIKE_ID) != null }
        // opened as the home's find button opens it
        val screen = Robolectric.buildActivity(FindBsActivity::class.java).setup().get()
        assertEquals(getBsString(R.string.find_bs_position, "22.5431", "114.0579"),
            screen.findViewById<TextView>(R.id.find_bs_position_tv).text.toString())
    }
}

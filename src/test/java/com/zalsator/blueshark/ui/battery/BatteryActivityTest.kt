package com.zalsator.blueshark.ui.battery

import android.os.Looper
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bindServices
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.standin.RealtimeStandIn
import com.zalsator.standin.VehicleStandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The battery screen of the current vehicle, refreshed by what the vehicle reports through the real-time server. */
@RunWith(RobolectricTestRunner::class)
class BatteryActivityTest {

    @Test
    fun aBatteryReportOfTheVehicleReachesTheOpenScreen() {
        val realtime = RealtimeStandIn(0)
        val vehicle = VehicleStandIn(RuntimeEnvironment.getApplication(), realtime)
        try {
            appConfig.setIp("http://127.0.0.1:1/", realtime.url, "http://127.0.0.1:1/")
            bindServices()
            BsApplication.getServerController()!!.connect(BsConstants.GUEST_TOKEN)
            TrustAppConfig.currentBikeId = VehicleStandIn.BIKE_ID

            // opened as the home's battery view would open it: for the current vehicle
            val screen = Robolectric.buildActivity(BatteryActivity::class.java).setup().get()
            vehicle.setBattery(55)
            val capacity = screen.findViewById<TextView>(R.id.battery2_capacity_tx)
            val end = System.currentTimeMillis() + 8000
            while (capacity.text.toString() != getBsString(R.string.battery_capacity_tx, 55) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(capacity.text.toString() == getBsString(R.string.battery_capacity_tx, 55))
        } finally {
            vehicle.close()
            realtime.close()
        }
    }
}

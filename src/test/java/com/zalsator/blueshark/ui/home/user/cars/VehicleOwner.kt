package com.zalsator.blueshark.ui.home.user.cars

import android.os.Looper
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bindServices
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.getBattryInfoData
import com.zalsator.blueshark.bsconfig.tool.config.getBikeStatus
import com.zalsator.blueshark.bsconfig.tool.config.getCarInfoData
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import com.zalsator.standin.VehicleStandIn
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The seeded rider logged in on the login screen, with their vehicle, the vehicle stand-in (its key fetched by the home),
 * against the backend, real-time and vehicle stand-ins. [carsEdit] starts the app's home, which connects the vehicle
 * over BLE and the real-time server, and opens the vehicle's page from the drawer.
 */
class VehicleOwner : ExternalResource() {
    lateinit var realtime: RealtimeStandIn
    lateinit var backend: BackendStandIn
    lateinit var vehicle: VehicleStandIn
    private var validated = 0

    override fun before() {
        BoundRider.standIns().let { (r, b) -> realtime = r; backend = b }
        realtime.greet(backend::bikeInfo)
        Screens.region(true)
        vehicle = BoundRider.withTheVehicleBound(realtime)
        DataAnalysis.getInstance().register(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS, "VehicleOwner", object : DataAnalysis.DataCallback {
            override fun onNoticeCallBack(msg: String?) { validated++ }
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {}
        })
        bindServices()
    }

    override fun after() {
        DataAnalysis.getInstance().unregister(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS, "VehicleOwner")
        bleDisConnection()
        vehicle.close()
        backend.close()
        realtime.close()
        Screens.reset()
    }

    /** Screens.waitFor with the main looper's clock kept in step with the time waited, as on a phone (the screens' steps are delayed posts). */
    fun waitFor(ms: Long = 10000, condition: () -> Boolean) = Screens.waitFor(ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    /** The app from its launcher to the home, once the vehicle's key is checked over BLE and its info, status and battery came in; then the vehicle's page. */
    fun carsEdit(): CarsEditActivity {
        val home = Screens.home()
        val bike = VehicleStandIn.BIKE_ID
        waitFor(20000) { validated > 0 && getCarInfoData(bike) != null && getBikeStatus(bike) != null && getBattryInfoData(bike) != null }
        return Screens.carsEdit(home)
    }
}

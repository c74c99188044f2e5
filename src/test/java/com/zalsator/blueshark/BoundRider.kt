package com.zalsator.blueshark

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.initAppIp
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import com.zalsator.standin.VehicleStandIn
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import java.net.URI

/** The seeded rider logged in, with the vehicle stand-in that is theirs (the home, vehicle and map tests). */
object BoundRider {
    /**
     * The real-time stand-in and the backend stand-in on the app's port, the app pointed at them as a chosen region
     * points it, with the privacy policy accepted; ARouter's screens start on this test's application.
     */
    fun standIns(): Pair<RealtimeStandIn, BackendStandIn> {
        val realtime = RealtimeStandIn(0)
        val backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, realtime.url)
        region(backend.port, realtime.url)
        return realtime to backend
    }

    /** The region of the backend stand-in on [port] stored as a chosen region stores it, the privacy policy accepted. */
    fun region(port: Int, realtime: String) {
        val host = "http://127.0.0.1:$port/"
        appConfig.setIp(host, realtime, host + "web/")
        appConfig.setNoChooseCounry()
        appConfig.appPrivacyPolicy = true
        initAppIp()
        Screens.follow()
    }

    /** Each test: the stand-ins of [standIns]; after it, both closed and the vehicle link dropped. */
    class StandIns : ExternalResource() {
        lateinit var realtime: RealtimeStandIn
        lateinit var backend: BackendStandIn

        override fun before() {
            standIns().let { (r, b) -> realtime = r; backend = b }
        }

        override fun after() {
            backend.close()
            realtime.close()
            Screens.dropTheVehicleLink()
        }
    }

    /**
     * The vehicle stand-in (reporting to [realtime]), and the seeded rider logged in on the login screen that the app's
     * login route opens; the home fetches the vehicle's key when it connects it.
     */
    fun withTheVehicleBound(realtime: RealtimeStandIn): VehicleStandIn {
        val vehicle = VehicleStandIn(RuntimeEnvironment.getApplication(), realtime)
        ArouterManager.navigateToLogin()
        Screens.logInOnTheLoginScreen("13800000000", "rider123")
        return vehicle
    }

    /** The seeded rider (two vehicles) logged in as the login screen does it: salt, password login, then the user and their vehicles stored. */
    fun logIn() = Screens.logIn("13800000000", "rider123")
}

package com.zalsator.blueshark

import com.veltanix.demo.basis.base.ResultCallback
import com.zalsator.blueshark.Screens.waitFor
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.initAppIp
import com.zalsator.blueshark.mvp.module.bean.BsBleSignBean
import com.zalsator.blueshark.mvp.module.bind.BindInfoModule
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import com.zalsator.standin.VehicleStandIn
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import java.net.URI

/** The seeded rider logged in, with the vehicle stand-in bound on this phone (the home, vehicle and map tests). */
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

    /** Each test: the stand-ins of [standIns]; after it, both closed. */
    class StandIns : ExternalResource() {
        lateinit var realtime: RealtimeStandIn
        lateinit var backend: BackendStandIn

        override fun before() {
            standIns().let { (r, b) -> realtime = r; backend = b }
        }

        override fun after() {
            backend.close()
            realtime.close()
        }
    }

    /** Waits for the reply of [call], a request of the app's HTTP layer (answered on the main thread). */
    private fun <T> reply(call: (ResultCallback<T>) -> Unit): T {
        var result: T? = null
        call(object : ResultCallback<T> {
            override fun resultData(bean: T?, pos: Int?) { result = bean }
            override fun resultError(msg: String) = throw AssertionError(msg)
        })
        waitFor { result != null }
        return result!!
    }

    /**
     * The seeded rider logged in as the login screen does it (salt, password login, then the user and their
     * vehicles stored), with the key of their vehicle, the vehicle stand-in (reporting to [realtime]), stored on this phone.
     */
    fun withTheVehicleBound(realtime: RealtimeStandIn): VehicleStandIn {
        val vehicle = VehicleStandIn(RuntimeEnvironment.getApplication(), realtime)
        logIn()
        val key = reply<BsBleSignBean> { BindInfoModule().getBleSign(hashMapOf(BsConstants.BIKE_ID_KEY to VehicleStandIn.BIKE_ID), it) }
        BsApplication.getDbHelper()!!.saveBleSign(VehicleStandIn.BIKE_ID, key)
        return vehicle
    }

    /** The seeded rider (two vehicles) logged in as the login screen does it: salt, password login, then the user and their vehicles stored. */
    fun logIn() = Screens.logIn("13800000000", "rider123")
}

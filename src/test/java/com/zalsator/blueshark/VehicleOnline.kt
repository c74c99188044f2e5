package com.zalsator.blueshark

import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.standin.RealtimeStandIn
import com.zalsator.standin.VehicleStandIn
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/** The vehicle stand-in reporting through the real-time stand-in to the app (connected as the guest), and chosen. */
class VehicleOnline : ExternalResource() {
    lateinit var realtime: RealtimeStandIn
    lateinit var vehicle: VehicleStandIn

    override fun before() {
        realtime = RealtimeStandIn(0)
        vehicle = VehicleStandIn(RuntimeEnvironment.getApplication(), realtime)
        appConfig.setIp("http://127.0.0.1:1/", realtime.url, "http://127.0.0.1:1/")
        bindServices()
        BsApplication.getServerController()!!.connect(BsConstants.GUEST_TOKEN)
        TrustAppConfig.currentBikeId = VehicleStandIn.BIKE_ID
    }

    override fun after() {
        vehicle.close()
        realtime.close()
    }
}

/*
 * Binds the app's services with bindServices so BsServer's binder reaches the application. It then
 * connects the application's server controller to a local RealtimeStandIn and checks that a
 * location report sent on the location topic is stored by SocketDataDispatcher under its bike id.
 */
package com.zalsator.blueshark.appliction.server

import android.content.Intent
import android.os.Looper
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bindServices
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.SocketDataDispatcher
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean
import com.zalsator.standin.RealtimeStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's bound real-time service: what the real-time server relays is stored for the screens to read. */
@RunWith(RobolectricTestRunner::class)
class BsServerTest {
    private val realtime = RealtimeStandIn(0)

    @After fun stop() = realtime.close()

    @Test
    fun aRelayedVehicleLocationIsStoredUnderItsBike() {
        // The api hosts point at port 1; the second argument, realtime.url, is the websocket host
        // the controller connects to.
        appConfig.setIp("http://127.0.0.1:1/", realtime.url, "http://127.0.0.1:1/")
        bindServices()

        BsApplication.getServerController()!!.connect(BsConstants.GUEST_TOKEN)
        // Waits for the connection so the report below has a client to go to.
        waitFor { realtime.clientCount() == 1 }
        val topic = BsConstants.topicPrefix + BsConstants.locationTopic
        realtime.report(topic, """{"body":{"bike_id":7,"gps":{"lat":22.5,"lng":114.1}}}""")
        // Stored under the topic and the bike_id from the body, 7 here; lng 114.1 must match
        // exactly (delta 0.0).
        waitFor { SocketDataDispatcher.getInstance().getBatteryInfo<CarLoctionBean>(topic, 7) != null }
        assertEquals(114.1, SocketDataDispatcher.getInstance().getBatteryInfo<CarLoctionBean>(topic, 7)!!.body.gps.lng, 0.0)
    }

    /**
     * Five seconds, shorter than the 8000 ms Screens.waitFor uses by default.
     */
    private fun waitFor(condition: () -> Boolean) = com.zalsator.blueshark.Screens.waitFor(5000, condition)
}

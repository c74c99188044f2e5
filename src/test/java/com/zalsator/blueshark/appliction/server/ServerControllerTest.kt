/*
 * Builds a ServerController with a lambda that supplies the websocket address and a callback that
 * records each topic and data pair. It then drives the controller against a local RealtimeStandIn
 * on a free port. The first test follows connect, one relayed report, onBackground dropping the
 * connection and onForeground reconnecting with a new token. The second gives no address and
 * expects no connection.
 */
package com.zalsator.blueshark.appliction.server

import android.os.Looper
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.standin.RealtimeStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's real-time client against the real-time server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerControllerTest {
    private val realtime = RealtimeStandIn(0)
    /**
     * Filled by the controller's callback and read inside waitFor.
     */
    private val received = mutableListOf<Pair<String, String?>>()

    @After fun stop() = realtime.close()

    private fun waitFor(condition: () -> Boolean) = com.zalsator.blueshark.Screens.waitFor(5000, condition)

    @Test
    fun vehicleReportsReachTheDispatcherUntilTheAppGoesToTheBackground() {
        // The first lambda is asked for the server address; the second receives each relayed topic
        // and its raw JSON.
        val controller = ServerController({ realtime.url }) { topic, data -> received += topic to data }
        controller.connect(BsConstants.GUEST_TOKEN)
        waitFor { realtime.clientCount() == 1 }

        realtime.report(BsConstants.topicPrefix + BsConstants.locationTopic, """{"body":{"bike_id":1,"gps":{"lat":22.5,"lng":114.1}}}""")
        waitFor { received.size == 1 }
        assertEquals(BsConstants.topicPrefix + BsConstants.locationTopic, received[0].first)
        assertEquals(22.5, JSONObject(received[0].second!!).getJSONObject("body").getJSONObject("gps").getDouble("lat"), 0.0)

        controller.onBackground()
        waitFor { realtime.clientCount() == 0 }
        controller.onForeground("user-token")
        waitFor { realtime.clientCount() == 1 }
        // The server records each connection's token in order: the guest token from connect, then
        // the one passed to onForeground.
        assertEquals(listOf(BsConstants.GUEST_TOKEN, "user-token"), realtime.tokens)
    }

    @Test
    fun withoutAStoredRegionThereIsNoServerToConnectTo() {
        // A null address means no server to connect to, for connect and onForeground alike.
        val controller = ServerController({ null }) { topic, data -> received += topic to data }
        controller.connect(BsConstants.GUEST_TOKEN)
        controller.onForeground(BsConstants.GUEST_TOKEN)
        // With nothing to wait for, a fixed 300 ms pause gives any connection attempt time to show
        // before the count is checked.
        Thread.sleep(300)
        assertEquals(0, realtime.clientCount())
        assertTrue(realtime.tokens.isEmpty())
    }
}

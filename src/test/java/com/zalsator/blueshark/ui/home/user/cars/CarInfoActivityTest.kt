/*
 * Checks the vehicle information screen against the local realtime and backend servers that setUp
 * starts through BoundRider.standIns() and stop closes after each test. The guest test reaches the
 * page from the vehicle's edit page as the app starts, waits for the name to load, and compares
 * the name, VIN and model texts. The second test stores a token the server does not recognise and
 * opens the screen directly for vehicle 1. It expects the international login to open next, demo
 * status to return and the name to stay empty.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The vehicle's information, as the backend stand-in lists the user's vehicles (a guest's are the demo user's), from the vehicle's page. */
@RunWith(RobolectricTestRunner::class)
class CarInfoActivityTest {
    private lateinit var realtime: RealtimeStandIn
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        // The pair is destructured with the realtime server first and the backend second, so the
        // fields receive them in that order.
        BoundRider.standIns().let { (r, b) -> realtime = r; backend = b }
    }

    @After
    fun stop() {
        // Both servers are closed after each test, so every test starts its own.
        backend.close()
        realtime.close()
    }

    private fun open(): CarInfoActivity {
        // CAR_KEY carries vehicle 1, which is the vehicle the page loads.
        val intent = Intent(RuntimeEnvironment.getApplication(), CarInfoActivity::class.java).putExtra(BsConstants.CAR_KEY, 1)
        return Robolectric.buildActivity(CarInfoActivity::class.java, intent).setup().get()
    }

    /**
     * This polls the condition for up to 10 seconds through the shared Screens helper.
     */
    private fun waitFor(condition: () -> Boolean) = com.zalsator.blueshark.Screens.waitFor(10_000, condition)

    @Test
    fun showsTheDemoVehicle() {
        // the guest, from the app's start: the demo vehicle's page, then its information
        Screens.tap(Screens.carsEdit(), R.id.cars_edit_info_btn)
        val page = Screens.open(CarInfoActivity::class.java)
        val name = page.findViewById<TextView>(R.id.car_info_name_tv)
        // The name is empty until the backend answers, so the texts are compared only once it is
        // filled.
        waitFor { name.text.isNotEmpty() }
        assertEquals("Blue Shark R1", name.text.toString())
        assertEquals("VIN: BS0000000000001", page.findViewById<TextView>(R.id.car_info_vin_tv).text.toString())
        assertEquals("Model: R1", page.findViewById<TextView>(R.id.car_info_model_tv).text.toString())
    }

    @Test
    fun aTokenTheServerDoesNotKnowEndsTheSessionAndOpensTheLogin() {
        // Stores a logged-in user whose token is "stale", which the backend does not know.
        authentication.setUserInfo(5, "stale", phone = "13800000000")
        val page = open()
        // The rejected token sends the app to the international login, and it drops back to demo
        // status.
        assertEquals(LoginInternationalActivity::class.java.name, Screens.next().component!!.className)
        assertTrue(isDemoStatus())
        // The name stays empty because the information never loaded.
        assertEquals("", page.findViewById<TextView>(R.id.car_info_name_tv).text.toString())
    }
}

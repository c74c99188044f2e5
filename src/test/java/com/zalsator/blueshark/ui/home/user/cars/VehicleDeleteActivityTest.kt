/*
 * Each test starts the servers, logs in the seeded rider with a phone number and password, and
 * stops everything afterwards. openDelete reaches the delete screen through the vehicle's page,
 * ticks the agreement and moves on. enterCode reads the code the backend sent to that phone and
 * types it, or a neighbouring code instead. listed fetches the backend's bike list over HTTP with
 * the app's token, so the server's state is checked apart from the app's. assertDeleted checks
 * that the server, the local database, the stored user and the home all agree that only bike 2
 * remains. A wrong code must leave bikes 1 and 2 in place.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.widget.CheckBox
import android.widget.TextView
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import com.zalsator.standin.VehicleStandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Deleting the rider's vehicle from its page: the agreement, the code sent to the rider, the unbind on the server and on the vehicle. */
@RunWith(RobolectricTestRunner::class)
class VehicleDeleteActivityTest {
    private lateinit var realtime: RealtimeStandIn
    private lateinit var backend: BackendStandIn

    @Before fun start() {
        // standIns returns a pair that is split into the two fields, which stop closes.
        BoundRider.standIns().let { (r, b) -> realtime = r; backend = b }
        Screens.logIn("13800000000", "rider123")
    }

    @After fun stop() {
        backend.close()
        realtime.close()
        Screens.reset()
    }

    /** The delete screen, opened from the app's start: the chosen vehicle's page (bike 1) from the drawer. */
    private fun openDelete(): VehicleDeleteActivity {
        Screens.tap(Screens.carsEdit(), R.id.cars_edit_delete_btn)
        val screen = Screens.open(VehicleDeleteActivity::class.java)
        // The next button is tapped only after the box is ticked.
        screen.findViewById<CheckBox>(R.id.checkVehicleDelete).isChecked = true
        Screens.tap(screen, R.id.tvVehicleDeleterNext)
        return screen
    }

    /** Sends the code to the rider's phone and enters it, or another one when [wrong]. */
    private fun enterCode(screen: VehicleDeleteActivity, wrong: Boolean = false) {
        Screens.tap(screen, R.id.tvDeleteVerifySend)
        // lastCode stays null until the backend has recorded a code for this number.
        Screens.waitFor { backend.accounts.lastCode("13800000000") != null }
        val code = backend.accounts.lastCode("13800000000")!!
        // A wrong code is the right one plus 1, modulo 1,000,000, padded to six digits. For
        // example, "000123" becomes "000124" and "999999" becomes "000000", so it always differs
        // from the right code and stays six digits long.
        Screens.type(screen, R.id.etDeleteVerifyCode, if (wrong) ((code.toInt() + 1) % 1000000).toString().padStart(6, '0') else code)
        Screens.tap(screen, R.id.tvDeleteVerifyConfirm)
    }

    private fun listed(): List<Int> {
        // The request sends BsConstants.token as a bearer token and reads bike_id from each entry
        // of data.bikes; the !! fails the test on an empty body.
        val reply = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${backend.port}/bike/list")
            .header("Authorization", "Bearer ${BsConstants.token}").build()).execute().body()!!.string()
        val bikes = JSONObject(reply).getJSONObject("data").getJSONArray("bikes")
        return (0 until bikes.length()).map { bikes.getJSONObject(it).getInt("bike_id") }
    }

    /** After the delete: the server, this phone's data and the home know only the rider's other vehicle. */
    private fun assertDeleted() {
        // The intent started after the delete must be the home.
        val home = Screens.next()
        assertEquals(MainHomeActivity::class.java.name, home.component!!.className)
        assertEquals(listOf(2), listed())
        // The local BLE record for the vehicle's bike id must be gone.
        assertNull(BsApplication.getDbHelper()!!.findBleByBikeId(VehicleStandIn.BIKE_ID))
        assertEquals(listOf(2), authentication.getUser()!!.userBikeList!!.bikes!!.map { it.bike_id })
        // The home's intent is replayed into a new MainHomeActivity to check that it now names the
        // other vehicle.
        val shown = Robolectric.buildActivity(MainHomeActivity::class.java, home).setup().get()
        Screens.waitFor { shown.findViewById<TextView>(R.id.home_car_name_tv).text.toString() == "Blue Shark R2" }
    }

    @Test
    fun riderDeletesTheConnectedVehicleWhichForgetsThem() {
        val vehicle = BoundRider.withTheVehicleBound(realtime)
        try {
            // The flag is set when the app reports a successful BLE password check. The callback
            // is registered before openDelete so that the home's connection event is not missed.
            var validated = false
            DataAnalysis.getInstance().register(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS, "test", object : DataAnalysis.DataCallback {
                override fun onNoticeCallBack(msg: String?) { validated = true }
                override fun onErrorCallBack(msg: String, timeOutTopic: String?) {}
            })
            // the home fetches the chosen vehicle's key and connects it
            val screen = openDelete()
            // The code is entered only after the vehicle is connected and validated, so the unbind
            // also reaches the vehicle, which isBound then confirms.
            Screens.waitFor(20000) { validated }
            enterCode(screen)
            assertDeleted()
            assertFalse(vehicle.isBound())
        } finally {
            // BLE is disconnected before the vehicle is closed, even when an assertion fails.
            bleDisConnection()
            vehicle.close()
        }
    }

    @Test
    fun aVehicleOutOfReachIsStillDeletedOnceTheCodeIsRight() {
        // No vehicle is bound in this test, so the delete goes through with the server alone.
        enterCode(openDelete())
        assertDeleted()
    }

    @Test
    fun aWrongCodeDeletesNothing() {
        val screen = openDelete()
        enterCode(screen, wrong = true)
        Screens.waitFor { Screens.toast() != null }
        // a right code would have the delete sent 2 s later
        Thread.sleep(2500)
        // One more poll lets any posts that are due run before the server and the app are checked.
        Screens.waitFor { true }
        // Both bikes remain on the server and in the stored user, and the screen stays open.
        assertEquals(listOf(1, 2), listed())
        assertEquals(listOf(1, 2), authentication.getUser()!!.userBikeList!!.bikes!!.map { it.bike_id })
        assertFalse(screen.isFinishing)
    }
}

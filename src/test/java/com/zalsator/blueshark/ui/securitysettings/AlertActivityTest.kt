/*
 * Drives the alarm screen under Robolectric in two ways: built directly for vehicle 7 from a
 * record seeded in the app's database, and opened from the vehicle's page after a login for
 * vehicle 1. setUp takes the real-time and backend servers from BoundRider and seeds the database
 * before each test, and stop closes both afterwards. After each tap the test waits on the switch's
 * state, and only then reads the security stored on the backend, so the assertions see what the
 * screen sent.
 */
package com.zalsator.blueshark.ui.securitysettings

import android.content.Intent
import android.os.Looper
import android.widget.CompoundButton
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.tool.config.SECUTITY_ALERT
import com.zalsator.blueshark.bsconfig.tool.config.SECUTITY_DO_NOT_DISTURB
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_BIKE_KEY
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.Screens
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

/** The alarm screen: the switches show the vehicle's settings (stored from the real-time server, or as the server lists them), and a tap on a row saves its change on the server and with the vehicle's info. */
@RunWith(RobolectricTestRunner::class)
class AlertActivityTest {
    /**
     * Both servers come from BoundRider.standIns in setUp and are closed in stop. The tests read
     * vehicle security back from backend.
     */
    private lateinit var realtime: RealtimeStandIn
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        BoundRider.standIns().let { (r, b) -> realtime = r; backend = b }
        // Vehicle 7 is stored in alert mode with an empty custom set, so the master switch shows
        // checked when the screen opens.
        BsApplication.getDbHelper()!!.saveBikeInfo(7, CarInfoBean().apply {
            bike_id = 7
            security = CarInfoBean.SecurityBean().apply { mode = SECUTITY_ALERT; custom = CarInfoBean.SecurityBean.CustomBean() }
        })
    }

    @After
    fun stop() {
        backend.close()
        realtime.close()
    }

    @Test
    fun masterSwitchTurnsAlarmsOff() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AlertActivity::class.java).putExtra(TYPE_BIKE_KEY, 7)
        val activity = Robolectric.buildActivity(AlertActivity::class.java, intent).setup().get()
        // Runs the main looper's queued work so the switches show the stored settings before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        val master = activity.findViewById<CompoundButton>(R.id.alert_controller_bike_type_sw)
        assertTrue(master.isChecked)

        // The tap lands on the row's view, not on the switch. The wait then gives the save up to
        // 10 seconds before the backend's mode is checked.
        activity.findViewById<android.view.View>(R.id.viewAlertController).performClick()
        Screens.waitFor(10_000) { !master.isChecked }
        assertEquals(SECUTITY_DO_NOT_DISTURB, backend.security(7).getInt("mode"))
    }

    @Test
    fun theVehiclesPageSavesEachAlarmRowAndOpensThemAsSaved() {
        BoundRider.logIn()
        // from the app's start, the vehicle's page
        val page = Screens.carsEdit()
        // Each call taps the page's alarm row and returns the alarm screen that opened, so the
        // second call shows the settings as the server now holds them.
        fun open(): AlertActivity {
            Screens.tap(page, R.id.cars_edit_alert_btn)
            return Screens.open(AlertActivity::class.java)
        }
        fun AlertActivity.checked(id: Int) = findViewById<CompoundButton>(id).isChecked
        try {
            // vehicle 1 is listed in alert mode with every alarm on: medium shocks and low power turned off
            val alarms = open()
            assertTrue(alarms.checked(R.id.alert_medium_shock_sw) && alarms.checked(R.id.alert_power_low_sw))
            Screens.tap(alarms, R.id.viewAlertMediumShake)
            Screens.waitFor(10_000) { !alarms.checked(R.id.alert_medium_shock_sw) }
            Screens.tap(alarms, R.id.viewAlertPowerLow)
            Screens.waitFor(10_000) { !alarms.checked(R.id.alert_power_low_sw) }
            val saved = backend.security(1).getJSONObject("custom")
            // vibr_moderate and power_low were turned off. batt_out was not touched and stays
            // true.
            assertEquals(listOf(false, false, true), listOf("vibr_moderate", "power_low", "batt_out").map { saved.getBoolean(it) })

            // opened again: as saved
            val again = open()
            // In order: the master switch, medium shock, low power and battery disconnected.
            assertEquals(listOf(true, false, false, true), listOf(R.id.alert_controller_bike_type_sw, R.id.alert_medium_shock_sw,
                R.id.alert_power_low_sw, R.id.switchAlertBatteryDisconnected).map { again.checked(it) })
        } finally {
            // Runs in finally so the screens are reset even when an assertion fails.
            Screens.reset()
        }
    }
}

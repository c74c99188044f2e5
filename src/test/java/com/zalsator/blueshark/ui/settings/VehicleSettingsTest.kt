package com.zalsator.blueshark.ui.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.Screens.tap
import com.zalsator.blueshark.Screens.toast
import com.zalsator.blueshark.Screens.waitFor
import com.zalsator.blueshark.bindServices
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.config.BOOLEAN_KEY
import com.zalsator.blueshark.bsconfig.tool.config.HttpListener
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getCarInfoData
import com.zalsator.blueshark.bsconfig.tool.config.getUserData
import com.zalsator.blueshark.ui.home.user.GeneralSettingsActivity
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import com.zalsator.standin.VehicleStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Units, time zone and the vehicle's configuration (EnUnitActivity, EnTimeZoneActivity, ChangeBikeConfigActivity), from the
 * app's start through the rows that open them (the settings' and the vehicle page's), for the seeded rider against the backend, real-time and vehicle stand-ins; the vehicle is
 * connected by the home, as the app connects it.
 */
@RunWith(RobolectricTestRunner::class)
class VehicleSettingsTest {
    private lateinit var realtime: RealtimeStandIn
    private lateinit var backend: BackendStandIn
    private var vehicle: VehicleStandIn? = null

    @Before fun start() {
        BoundRider.standIns().let { (r, b) -> realtime = r; backend = b }
    }

    @After fun stop() {
        Screens.dropTheVehicleLink()
        vehicle?.close()
        backend.close()
        realtime.close()
    }

    /** The app's settings, as the rider opens them on [home]: the menu, then the drawer's settings row. */
    private fun settings(home: MainHomeActivity = Screens.home()): GeneralSettingsActivity {
        Screens.drawer(home, R.id.my_settings_layout)
        return Screens.open(GeneralSettingsActivity::class.java)
    }

    /** [row] tapped on [page], the screen it opens. */
    private fun <T : Activity> open(page: Activity, row: Int, type: Class<T>): T {
        tap(page, row)
        return Screens.open(type)
    }

    /** The app from its start: the rider's vehicle connected by the home and its key checked; the real-time server has sent its information. */
    private fun connectedVehicle(): MainHomeActivity {
        vehicle = BoundRider.withTheVehicleBound(realtime)
        var validated = 0
        DataAnalysis.getInstance().register(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS, "test", object : DataAnalysis.DataCallback {
            override fun onNoticeCallBack(msg: String?) { validated++ }
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {}
        })
        // the app's real-time service, which the home connects as the rider
        bindServices()
        val home = Screens.home()
        waitFor(20000) { validated == 1 && realtime.clientCount() > 0 }
        // named anew each time: what an earlier test stored is not taken for it
        val name = "Blue Shark R1 ${System.nanoTime()}"
        realtime.report("bike/info", """{"body":{"bike_id":1,"bike_name":"$name","model":{"model_t":1,"unit":1}}}""")
        waitFor { getCarInfoData(VehicleStandIn.BIKE_ID)?.bike_name == name }
        return home
    }

    private fun ticked(page: Activity, row: Int) = page.findViewById<View>(row).findViewById<ImageView>(R.id.sil_right_ic).visibility == View.VISIBLE

    @Test
    fun theUsersUnitIsSavedWithTheProfileAndOnThisPhone() {
        BoundRider.logIn()
        val settings = settings()
        val page = open(settings, R.id.general_settings_unit_btn, EnUnitActivity::class.java)
        tap(page, R.id.mi_layout)
        tap(page, R.id.submint_unit)
        waitFor { page.isFinishing }
        assertEquals(getBsString(R.string.setup_successful), toast())
        assertEquals(2, authentication.user!!.userBean!!.mile_type)
        // the backend has it too: the user's information fetched again says miles
        var loaded = false
        getUserData(BsConstants.userId, object : HttpListener {
            override fun onResultListener(isSuccess: Boolean, msg: String?, error: String?, status: Int?) { loaded = isSuccess }
        })
        waitFor { loaded }
        assertEquals(2, authentication.user!!.userBean!!.mile_type)
        // the screen opens on the unit saved
        assertEquals(true, ticked(open(settings, R.id.general_settings_unit_btn, EnUnitActivity::class.java), R.id.mi_layout))
    }

    @Test
    fun aProfileTheServerRefusesIsNotSavedAndTheLoginOpens() {
        BoundRider.logIn()
        authentication.setUserInfo(BsConstants.userId, "stale", phone = "13800000000")
        // opened as the settings' unit row opens it
        val page = Robolectric.buildActivity(EnUnitActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EnUnitActivity::class.java).putExtra(BOOLEAN_KEY, true)).setup().get()
        tap(page, R.id.mi_layout)
        tap(page, R.id.submint_unit)
        assertEquals(LoginInternationalActivity::class.java.name, Screens.next().component!!.className)
        assertFalse(page.isFinishing)
    }

    @Test
    fun theVehiclesUnitIsReadFromItSetOnItAndStored() {
        val vehiclePage = Screens.carsEdit(connectedVehicle())
        val page = open(vehiclePage, R.id.cars_edit_unit_btn, EnUnitActivity::class.java)
        // chosen and saved at once: the vehicle's answer to the screen's read (kilometres) is not shown in between
        page.findViewById<View>(R.id.mi_layout).performClick()
        page.findViewById<View>(R.id.submint_unit).performClick()
        waitFor(20000) { page.isFinishing }
        assertEquals(getBsString(R.string.setup_successful), toast())
        assertEquals(2, getCarInfoData(VehicleStandIn.BIKE_ID)!!.model.unit)
        // opened again, the screen shows the unit the vehicle answers
        val again = open(vehiclePage, R.id.cars_edit_unit_btn, EnUnitActivity::class.java)
        waitFor(20000) { ticked(again, R.id.mi_layout) }
    }

    @Test
    fun theVehiclesClockIsSyncedFromTheTimeZoneScreen() {
        val page = open(settings(connectedVehicle()), R.id.general_settings_time_zone_btn, EnTimeZoneActivity::class.java)
        tap(page, R.id.update_bike_time_layout)
        waitFor(20000) { toast() == getBsString(R.string.setup_successful) }
    }

    @Test
    fun theVehicleConfigurationStoresTheVehiclesUnit() {
        val page = open(Screens.carsEdit(connectedVehicle()), R.id.cars_edit_config_btn, ChangeBikeConfigActivity::class.java)
        // the unit switch, off (kilometres), turned on: miles
        page.findViewById<View>(R.id.cbc_unit_layout).findViewById<View>(R.id.swl_v).performClick()
        waitFor { getCarInfoData(VehicleStandIn.BIKE_ID)!!.model.unit == 2 }
    }
}

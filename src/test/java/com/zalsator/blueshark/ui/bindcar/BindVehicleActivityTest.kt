/*
 * Walks BindVehicleActivity through its fragments with BoundRider's realtime and backend servers
 * running and a VehicleStandIn as the vehicle. The fragments are model choice, guide, search, bind
 * and naming. The helpers find the attached fragment of a type, tell whether it is visible, move
 * from model choice to search, and reach the bind step with a vehicle found. call queries the
 * backend directly. The two-minute waits run on a TestScheduler that is installed as RxJava's
 * computation scheduler, so tests advance the clock instead of sleeping. Each failure must return
 * the activity to search with a toast, no stored key, and the rider's list unchanged.
 */
package com.zalsator.blueshark.ui.bindcar

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.extUser
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleBindFragment
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleGuideFragment
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleSearchFragment
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleSetFragment
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.veltanix.demo.basis.trust.utils.Md5Utils
import com.zalsator.blueshark.ui.settings.BikePrivacyActivity
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import com.zalsator.standin.VehicleStandIn
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Binding a vehicle (choose model, guide, search, bind, name) as the logged-in rider, against the backend and vehicle stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BindVehicleActivityTest {
    private lateinit var realtime: RealtimeStandIn
    private lateinit var backend: BackendStandIn
    /**
     * Only the tests that reach the bind step create a vehicle, so stop closes it only if one
     * exists.
     */
    private var vehicle: VehicleStandIn? = null
    /** The clock of the steps' two-minute waits. */
    private val clock = TestScheduler()

    /**
     * The country code is set to 86 and CN before logging in the first rider.
     */
    @Before fun start() {
        BoundRider.standIns().let { (r, b) -> realtime = r; backend = b }
        appConfig.setCountryCode("86", "CN")
        Screens.logIn("13800000000", "rider123")
    }

    /**
     * The vehicle link is dropped before the vehicle closes. RxJavaPlugins is reset so the test
     * clock does not carry over into the next test. Only then are the servers closed and the
     * screens reset.
     */
    @After fun stop() {
        Screens.dropTheVehicleLink()
        vehicle?.close()
        RxJavaPlugins.reset()
        backend.close()
        realtime.close()
        Screens.reset()
    }

    /**
     * single() throws unless exactly one fragment of type T is attached.
     */
    private inline fun <reified T : Fragment> BindVehicleActivity.step(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Returns false when there is no such fragment, when there is more than one, or when it is
     * attached but not visible.
     */
    private inline fun <reified T : Fragment> BindVehicleActivity.shows(): Boolean =
        supportFragmentManager.fragments.filterIsInstance<T>().singleOrNull()?.isVisible == true

    /**
     * requireView throws if the fragment has no view yet.
     */
    private fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    /** From the model chosen (the R1) through the guide to the search, which lists what it finds. */
    private fun search(bind: BindVehicleActivity = Robolectric.buildActivity(BindVehicleActivity::class.java).setup().get()): BindVehicleActivity {
        // Row 0 of the model list is taken as the R1.
        val models = bind.findViewById<RecyclerView>(R.id.recyclerViewVehicleChoose)
        Screens.row(models, 0).performClick()
        Screens.waitFor { bind.shows<BindVehicleGuideFragment>() }
        bind.step<BindVehicleGuideFragment>().view<View>(R.id.tvBindVehicleSearch).performClick()
        Screens.waitFor { bind.shows<BindVehicleSearchFragment>() }
        return bind
    }

    /** The vehicle found is chosen: connected, it takes the bind request and the bind step waits for its button. */
    private fun toTheBindStep(opened: BindVehicleActivity? = null): BindVehicleActivity {
        // The vehicle is created before the search starts, so the scan can find it.
        vehicle = VehicleStandIn.unbound(RuntimeEnvironment.getApplication())
        // A given activity is moved on to search from where it stands. Otherwise a new activity is
        // built.
        val bind = opened?.let { search(it) } ?: search()
        val found = bind.step<BindVehicleSearchFragment>().view<RecyclerView>(R.id.recyclerViewVehicleSearch)
        assertEquals("BS0000000000003", Screens.row(found, 0).findViewById<TextView>(R.id.tvItemVehicleSearchFrame).text.toString())
        // Installed just before the click, so the bind step's two-minute wait runs on the test
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        Screens.row(found, 0).performClick()
        // Connecting and sending the bind request may take up to 20000 ms.
        Screens.waitFor(20000) { bind.shows<BindVehicleBindFragment>() }
        return bind
    }

    private fun confirm(bind: BindVehicleActivity) = bind.step<BindVehicleBindFragment>().view<View>(R.id.tvBindVehicleBind).performClick()

    /**
     * Returns null until a bind has stored the vehicle's key.
     */
    private fun storedKey() = BsApplication.getDbHelper()!!.findBleByBikeId(VehicleStandIn.UNBOUND_BIKE_ID)

    /**
     * Requests the backend port directly, bypassing the app, with the current session token by
     * default. Any body is parsed as JSON.
     */
    private fun call(path: String, token: String = BsConstants.token!!): JSONObject = JSONObject(OkHttpClient().newCall(Request.Builder()
        .url("http://127.0.0.1:${backend.port}$path").header("Authorization", "Bearer $token").build()).execute().body()!!.string())

    /** The rider's vehicles as the backend lists them. */
    private fun listed(): List<Int> = call(BsConstants.URL_GET_CAR_INFO).getJSONObject("data").getJSONArray("bikes")
        .let { bikes -> (0 until bikes.length()).map { bikes.getJSONObject(it).getInt("bike_id") } }

    /** Not bound: the rider is told why and searches again; nothing is stored or listed. */
    private fun searchesAgain(bind: BindVehicleActivity, message: String) {
        Screens.waitFor { bind.shows<BindVehicleSearchFragment>() }
        assertEquals(message, Screens.toast())
        assertNull(storedKey())
        // The rider still has bikes 1 and 2 listed, and no others.
        assertEquals(listOf(1, 2), listed())
    }

    /** From the app's start, as a rider who signed up and bound none: the drawer's row that adds one. */
    private fun fromTheHome(): BindVehicleActivity {
        // The second rider is registered straight at the backend, with the MD5 of the password as
        // the app would send it.
        call("/user/register?phone_num=13900000000&password=${Md5Utils.md5("rider123")}")
        extUser()
        Screens.logIn("13900000000", "rider123")
        val home = Screens.home()
        Screens.addVehicle(home)
        return Screens.open(BindVehicleActivity::class.java)
    }

    @Test
    fun riderBindsTheVehicleFoundNearbyNamesItAndFindsItOnTheHome() {
        val bind = toTheBindStep(fromTheHome())
        // The vehicle's button is pressed before the bind is confirmed.
        vehicle!!.pressButton()
        confirm(bind)
        Screens.waitFor { bind.shows<BindVehicleSetFragment>() }
        // The new rider now has exactly one bike listed: the one just bound.
        assertEquals(listOf(VehicleStandIn.UNBOUND_BIKE_ID), listed())
        // its key from the backend is stored with the address it was found under
        val key = storedKey()!!
        assertEquals(VehicleStandIn.UNBOUND_MAC, key.bleId)
        assertEquals(VehicleStandIn.VALIDATION, key.validation)
        // the vehicle's privacy comes next, for it
        val privacy = Screens.next()
        assertEquals(BikePrivacyActivity::class.java.name, privacy.component!!.className)
        // The privacy screen is told which bike it concerns through BIKE_KEY.
        assertEquals(VehicleStandIn.UNBOUND_BIKE_ID, privacy.getIntExtra(BikePrivacyActivity.BIKE_KEY, -1))

        val set = bind.step<BindVehicleSetFragment>()
        assertEquals("Blue Shark R1", set.view<TextView>(R.id.etBindVehicleSetName).text.toString())
        // The default name is replaced, and the home must show the replacement.
        set.view<TextView>(R.id.etBindVehicleSetName).text = "My R1"
        set.view<View>(R.id.tvBindVehicleSubmit).performClick()
        val home = Screens.next()
        assertEquals(MainHomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra(BsConstants.MAIN_HOME_INTENT_FLAG, false))
        Screens.waitFor { bind.isFinishing }

        // The home is built from the intent that submit started.
        val shown = Robolectric.buildActivity(MainHomeActivity::class.java, home).setup().get()
        Screens.waitFor { shown.findViewById<TextView>(R.id.home_car_name_tv).text.toString() == "My R1" }
        assertEquals(VehicleStandIn.UNBOUND_BIKE_ID, BsConstants.currentBikeId)
        // the link the search opened is validated with the key now stored: the vehicle takes the home's controls
        assertEquals(getBsString(R.string.controll_unlocked), Screens.control(shown, R.id.controll_two_unlock_btn))
    }

    @Test
    fun noVehicleIsFoundWhenTheScanFindsNoneInTime() {
        // With the BLE feature present and the adapter enabled, the scan can start.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val bind = search()
        // Moving the test clock 120 seconds ends the scan with nothing found.
        clock.advanceTimeBy(120, TimeUnit.SECONDS)
        val message = getBsString(R.string.search_bike_num_tx, "0")
        // The popup may not exist yet, so a lookup that throws counts as "not shown".
        Screens.waitFor { runCatching { (Screens.popupView(R.id.double_msg_tx) as TextView).text.toString() == message }.getOrDefault(false) }
        // back to the guide
        Screens.popupView(R.id.double_btn2_btn).performClick()
        Screens.waitFor { bind.shows<BindVehicleGuideFragment>() }
    }

    @Test
    fun theBindIsRefusedWhenTheButtonIsNotPressedInTime() {
        val bind = toTheBindStep()
        // The two minutes pass on the test clock without the vehicle's button being pressed.
        clock.advanceTimeBy(120, TimeUnit.SECONDS)
        searchesAgain(bind, getBsString(R.string.add_bike_error))
    }

    @Test
    fun theBindIsRefusedWhenTheBackendHasTheVehicleBoundAlready() {
        val bind = toTheBindStep()
        // someone else (the demo user) had it bound meanwhile
        call("/bind/update?bike_id=${VehicleStandIn.UNBOUND_BIKE_ID}", BsConstants.demoToken)
        // Press and confirm happen as in a successful bind, so only the backend's answer differs.
        vehicle!!.pressButton()
        confirm(bind)
        searchesAgain(bind, getBsString(R.string.bike_is_bind))
    }

    @Test
    fun aLinkDroppedWhileTheVehicleWaitsForItsButtonEndsTheBind() {
        val bind = toTheBindStep()
        // The link is cut while the bind step is waiting for the vehicle's button.
        vehicle!!.dropLink()
        searchesAgain(bind, getBsString(R.string.ble_connection_vehicle_error_tx))
    }
}

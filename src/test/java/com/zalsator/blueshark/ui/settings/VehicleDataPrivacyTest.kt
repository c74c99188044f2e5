/*
 * Tests the privacy screens for vehicle 1's rider under the BoundRider.StandIns rule. It covers
 * PrivacyCarActivity reached from the drawer's vehicle list, BikePrivacyActivity opened by route
 * after binding, and the app's own PrivacyActivity. After each switch tap the test waits on the
 * switch, then reads the backend's data_rights through reply with the app's bean parser, so the
 * assertions check what the backend saved. A vehicle the backend refuses and a binding screen
 * opened without a vehicle cover the failure paths.
 */
package com.zalsator.blueshark.ui.settings

import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.veltanix.demo.basis.trust.utils.TrustAnalysis
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.Screens.waitFor
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.ui.home.user.GeneralSettingsActivity
import com.zalsator.blueshark.ui.home.user.cars.CarsEditActivity
import com.zalsator.blueshark.ui.settings.en.EnSafetyActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the rider's vehicle shares (riding history, position), set on the privacy screens, and its data cleared. */
@RunWith(RobolectricTestRunner::class)
class VehicleDataPrivacyTest {
    /**
     * The Robolectric application. Its shadow gives the latest popup, and its package name builds
     * the settings link.
     */
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val standIns = BoundRider.StandIns()
    private val backend get() = standIns.backend

    /** The backend's reply to the rider of vehicle 1, read with the app's bean. */
    private fun <T> reply(path: String, type: Class<T>): T {
        // Sends BsConstants.demoToken, not the logged-in token, so the reply belongs to that
        // token's rider.
        val request = Request.Builder().url("http://127.0.0.1:${backend.port}$path")
            .header("Authorization", "Bearer ${BsConstants.demoToken}").build()
        return TrustAnalysis.resultTrustBean(OkHttpClient().newCall(request).execute().body()!!.string(), type)
    }

    /**
     * single() requires exactly one data_rights entry. Zero entries or several fail the test.
     */
    private fun rights() = reply(BsConstants.URL_GET_USER_INFO, BsGetUserInfoBean::class.java).getData()!!.data_rights!!.single()

    /**
     * Every test starts logged in.
     */
    @Before fun logIn() = BoundRider.logIn()

    /**
     * Each privacy row wraps a switch with the same id, pil_sw, so the row id picks which switch
     * is meant.
     */
    private fun PrivacyCarActivity.switch(row: Int) = findViewById<View>(row).findViewById<CompoundButton>(R.id.pil_sw)

    @Test
    fun theVehiclesPageTurnsPositionAndHistoryOffAndClearsTheVehiclesData() {
        // the drawer's row of the chosen vehicle opens its page, whose privacy row opens the vehicle's privacy
        val home = Screens.home()
        val cars = home.findViewById<RecyclerView>(R.id.my_cars_rv)
        // The list fills asynchronously, so the test waits for the first holder before clicking
        // it.
        waitFor { cars.findViewHolderForAdapterPosition(0) != null }
        cars.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Screens.tap(Screens.open(CarsEditActivity::class.java), R.id.cars_edit_privacy_btn)
        val page = Screens.open(PrivacyCarActivity::class.java)
        val position = page.switch(R.id.privacy_car_positioning_layout)
        val history = page.switch(R.id.privacy_car_info_layout)
        assertTrue(position.isChecked && history.isChecked)

        position.performClick()
        // riding history follows position off
        waitFor { !page.switch(R.id.privacy_car_info_layout).isChecked }
        // Position stays off too. The backend has both rights closed, and the app's stored flag
        // for vehicle 1 says position is not shared.
        assertFalse(page.switch(R.id.privacy_car_positioning_layout).isChecked)
        assertEquals(BsConstants.BIKE_PERMISSION_CLOSE, rights().bikeposition)
        assertEquals(BsConstants.BIKE_PERMISSION_CLOSE, rights().bikeride)
        assertFalse(authentication.getBikeposition(bikeId = 1))

        page.findViewById<View>(R.id.privacy_car_clear_all_layout).performClick()
        // double_btn2_btn in the confirm popup clears the data. The wait holds until the backend
        // records a clear time for vehicle 1.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.double_btn2_btn).performClick()
        waitFor { backend.app.clearedAt(1) != null }
    }

    @Test
    fun aSwitchTheBackendRefusesGoesBack() {
        // The backend refuses vehicle 9. The switch goes off at once on the tap, then back on
        // after the refusal.
        ArouterManager.navigateToPrivacyCar(9)
        val position = Screens.open(PrivacyCarActivity::class.java).switch(R.id.privacy_car_positioning_layout)
        position.performClick()
        assertFalse(position.isChecked)
        waitFor { position.isChecked }
    }

    @Test
    fun afterBindingTheRiderChoosesWhatTheVehicleShares() {
        ArouterManager.navigateToBikePrivacy(1)
        val screen = Screens.open(BikePrivacyActivity::class.java)
        // Tapping the layout, not the switch, turns position on. History ends up on as well.
        screen.findViewById<View>(R.id.position_sw_layout).performClick()
        waitFor { screen.findViewById<CompoundButton>(R.id.position_sw).isChecked }
        assertTrue(screen.findViewById<CompoundButton>(R.id.history_sw).isChecked)

        screen.findViewById<View>(R.id.history_sw_layout).performClick()
        waitFor { !screen.findViewById<CompoundButton>(R.id.history_sw).isChecked }
        // Only history is closed; position stays open.
        assertEquals(BsConstants.BIKE_PERMISSION_CLOSE, rights().bikeride)
        assertEquals(BsConstants.BIKE_PERMISSION_OPEN, rights().bikeposition)

        screen.findViewById<View>(R.id.bike_privacy_btn).performClick()
        // The finish button closes the screen at once, with no wait.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withoutAVehicleTheBindingPrivacyScreenCloses() {
        // Built with no intent extras, so no vehicle id reaches the screen and it finishes during
        // setup.
        val screen = Robolectric.buildActivity(BikePrivacyActivity::class.java).setup().get()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theAppsPrivacyScreenOpensTheSystemSettingsOfTheApp() {
        // the drawer's settings, account and security, its user privacy row
        Screens.drawer(Screens.home(), R.id.my_settings_layout)
        Screens.tap(Screens.open(GeneralSettingsActivity::class.java), R.id.general_settings_safety_btn)
        Screens.tap(Screens.open(EnSafetyActivity::class.java), R.id.safety_user_place_layout)
        val screen = Screens.open(PrivacyActivity::class.java)
        screen.findViewById<View>(R.id.settings_layout).performClick()
        // The row starts the system's app-details settings for this package.
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }
}

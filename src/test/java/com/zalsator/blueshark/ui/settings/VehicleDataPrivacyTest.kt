package com.zalsator.blueshark.ui.settings

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import com.veltanix.demo.basis.trust.utils.TrustAnalysis
import com.zalsator.blueshark.R
import com.zalsator.blueshark.SharedBackend
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_BIKE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.standin.BackendStandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the rider's vehicle shares (riding history, position), set on the privacy screens, and its data cleared. */
@RunWith(RobolectricTestRunner::class)
class VehicleDataPrivacyTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: BackendStandIn

    /** The backend's reply to the rider of vehicle 1, read with the app's bean. */
    private fun <T> reply(path: String, type: Class<T>): T {
        val request = Request.Builder().url("http://127.0.0.1:${backend.port}$path")
            .header("Authorization", "Bearer ${BsConstants.demoToken}").build()
        return TrustAnalysis.resultTrustBean(OkHttpClient().newCall(request).execute().body()!!.string(), type)
    }

    private fun rights() = reply(BsConstants.URL_GET_USER_INFO, BsGetUserInfoBean::class.java).getData()!!.data_rights!!.single()

    @Before fun logIn() {
        backend = SharedBackend.use()
        // what a login stores: the session, the user's information, the vehicles
        authentication.setUserInfo(1, BsConstants.demoToken)
        authentication.initUserInfo { _, _ -> }
        authentication.setUserInfo(reply(BsConstants.URL_GET_USER_INFO, BsGetUserInfoBean::class.java))
        authentication.setCarInfo(reply(BsConstants.URL_GET_CAR_INFO, BsGetCarInfoBean::class.java).getData())
    }

    @After fun stop() = backend.close()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    private fun carPrivacy(bikeId: Int) = Robolectric.buildActivity(PrivacyCarActivity::class.java,
        Intent(app, PrivacyCarActivity::class.java).putExtra(TYPE_BIKE_KEY, bikeId)).setup().get()

    private fun PrivacyCarActivity.switch(row: Int) = findViewById<View>(row).findViewById<CompoundButton>(R.id.pil_sw)

    @Test
    fun theVehiclesPageTurnsPositionAndHistoryOffAndClearsTheVehiclesData() {
        val page = carPrivacy(1)
        val position = page.switch(R.id.privacy_car_positioning_layout)
        val history = page.switch(R.id.privacy_car_info_layout)
        assertTrue(position.isChecked && history.isChecked)

        position.performClick()
        // riding history follows position off
        waitFor { !page.switch(R.id.privacy_car_info_layout).isChecked }
        assertFalse(page.switch(R.id.privacy_car_positioning_layout).isChecked)
        assertEquals(BsConstants.BIKE_PERMISSION_CLOSE, rights().bikeposition)
        assertEquals(BsConstants.BIKE_PERMISSION_CLOSE, rights().bikeride)
        assertFalse(authentication.getBikeposition(bikeId = 1))

        page.findViewById<View>(R.id.privacy_car_clear_all_layout).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.double_btn2_btn).performClick()
        waitFor { backend.app.clearedAt(1) != null }
    }

    @Test
    fun aSwitchTheBackendRefusesGoesBack() {
        val position = carPrivacy(9).switch(R.id.privacy_car_positioning_layout)
        position.performClick()
        assertFalse(position.isChecked)
        waitFor { position.isChecked }
    }

    @Test
    fun afterBindingTheRiderChoosesWhatTheVehicleShares() {
        val intent = Intent(app, BikePrivacyActivity::class.java).putExtra(BikePrivacyActivity.BIKE_KEY, 1)
        val screen = Robolectric.buildActivity(BikePrivacyActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.position_sw_layout).performClick()
        waitFor { screen.findViewById<CompoundButton>(R.id.position_sw).isChecked }
        assertTrue(screen.findViewById<CompoundButton>(R.id.history_sw).isChecked)

        screen.findViewById<View>(R.id.history_sw_layout).performClick()
        waitFor { !screen.findViewById<CompoundButton>(R.id.history_sw).isChecked }
        assertEquals(BsConstants.BIKE_PERMISSION_CLOSE, rights().bikeride)
        assertEquals(BsConstants.BIKE_PERMISSION_OPEN, rights().bikeposition)

        screen.findViewById<View>(R.id.bike_privacy_btn).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withoutAVehicleTheBindingPrivacyScreenCloses() {
        val screen = Robolectric.buildActivity(BikePrivacyActivity::class.java).setup().get()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theAppsPrivacyScreenOpensTheSystemSettingsOfTheApp() {
        val screen = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.settings_layout).performClick()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }
}

package com.zalsator.blueshark.ui.main

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.initAppIp
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.zalsator.blueshark.ui.home.cars.CarsAdapter
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.URI

/** The home screen as a guest, against the backend and real-time stand-ins, with a region chosen and the privacy policy accepted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MainHomeActivityTest {
    private lateinit var realtime: RealtimeStandIn
    private lateinit var backend: BackendStandIn

    @Before fun start() {
        realtime = RealtimeStandIn(0)
        backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, realtime.url)
        val host = "http://127.0.0.1:${backend.port}/"
        appConfig.setIp(host, realtime.url, host + "web/")
        appConfig.setNoChooseCounry()
        appConfig.appPrivacyPolicy = true
        initAppIp()
    }

    @After fun stop() {
        backend.close()
        realtime.close()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    private fun open(): MainHomeActivity = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()

    /** The popups on screen that show [id]. */
    private fun popupsWith(id: Int): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<View>().filter { it.isShown }.mapNotNull { it.findViewById<View>(id) }
    }

    @Test
    fun guestSeesTheVehiclePanelAndTheDrawerWithTheDemoVehicle() {
        val home = open()
        waitFor { home.findViewById<TextView>(R.id.home_car_name_tv)?.text.toString() == "Blue Shark R1" }
        // the drawer panel: the way to log in, and the demo vehicle in the vehicle list
        assertEquals(getBsString(R.string.home_guest_login), home.findViewById<TextView>(R.id.my_user_name_tv).text.toString())
        val cars = home.findViewById<RecyclerView>(R.id.my_cars_rv).adapter as CarsAdapter
        assertEquals(listOf("Blue Shark R1"), cars.items!!.map { it.bike.bike_name })
    }

    @Test
    fun onlyANewerVersionInASuccessfulReplyIsOffered() {
        val home = open()
        fun version(state: String, number: String) = BsAppVersionInfoBean().apply {
            setState(state)
            setData(BsAppVersionInfoBean.DataBean().apply { version = number; url = "http://127.0.0.1:${backend.port}/app/blueshark.apk" })
        }
        // the installed version is the manifest's 1.0.0
        home.onAppVersionLoaded(version("00", "1.0.0"))
        home.onAppVersionLoaded(version("01", "2.0.0"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(popupsWith(R.id.pduvl_title_tv).isEmpty())
        home.onAppVersionLoaded(version("00", "1.0.10"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(getBsString(R.string.app_update_title, "1.0.10"), (popupsWith(R.id.pduvl_title_tv).single() as TextView).text.toString())
    }

    @Test
    fun aNewerReleaseIsOfferedDownloadedOverHttpsAndHandedToTheInstaller() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val apk = ByteArray(5000) { it.toByte() }
        backend.app.release("1.1.0", apk)
        open()
        waitFor { popupsWith(R.id.pduvl_update_btn).isNotEmpty() }
        assertEquals(getBsString(R.string.app_update_title, "1.1.0"), (popupsWith(R.id.pduvl_title_tv).single() as TextView).text.toString())

        popupsWith(R.id.pduvl_update_btn).single().performClick()
        var install: Intent? = null
        val end = System.currentTimeMillis() + 15_000
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            install = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.action == Intent.ACTION_VIEW }
        }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.zalsator.blueshark.fileprovider", install.data!!.authority)
        assertTrue(apk.contentEquals(File(RuntimeEnvironment.getApplication().filesDir, install.data!!.lastPathSegment!!).readBytes()))
    }

    @Test
    fun aChangedAgreementVersionWaitsForTheUsersConsent() {
        appConfig.appAgreementVersion = "2"
        val home = open()
        fun config(agreement: String) = BsAppConfigBean().apply {
            setData(BsAppConfigBean.DataBean().apply { useragreement = agreement })
        }
        home.onAppConfigLoaded(config("http://127.0.0.1/protocol/agreement?v=2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(popupsWith(R.id.privacy_policy_agree_btn).isEmpty())
        home.onAppConfigLoaded(config("http://127.0.0.1/protocol/agreement?v=3"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", appConfig.appAgreementVersion)
        popupsWith(R.id.privacy_policy_agree_btn).single().performClick()
        assertEquals("3", appConfig.appAgreementVersion)
    }
}

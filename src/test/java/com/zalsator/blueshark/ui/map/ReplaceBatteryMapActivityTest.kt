package com.zalsator.blueshark.ui.map

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.example.common.AppContext
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.SharedBackend
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.blueshark.ui.home.fragment.FragmentHomeReplaceBatteryCard
import com.zalsator.blueshark.ui.home.user.WebViewHelpActivity
import com.zalsator.standin.BackendStandIn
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
import org.robolectric.shadows.ShadowToast

/**
 * Battery swap in the CN build (AMap stand-ins), logged in as the backend stand-in's demo user, who has no swap
 * account yet; the backend stand-in's cabinets are in Shanghai's Pudong.
 */
@RunWith(RobolectricTestRunner::class)
class ReplaceBatteryMapActivityTest {
    private lateinit var backend: BackendStandIn
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putBoolean("appIsInternational", false)
        backend = SharedBackend.use()
        AppContext.init(app)
        initHttpCodeInfo()
        authentication.setUserInfo(1, BsConstants.demoToken)
    }

    @After
    fun stop() = backend.close()

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    private fun text(activity: android.app.Activity, id: Int) = text(activity.window.decorView, id)

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** A tap on the map where the rider has panned [point] to the middle. */
    private fun tapAt(map: TextureMapView, point: LatLng) {
        map.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(point, 15f, 0f, 0f)))
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, action, map.width / 2f, map.height / 2f, 0))
        }
    }

    @Test
    fun theCabinetsNearTheRiderACabinetsInfoTheSwapAccountCreatedThenShownAndTheBattery() {
        val page = Robolectric.buildActivity(ReplaceBatteryMapActivity::class.java).setup().visible().get()
        val map = page.findViewById<FrameLayout>(R.id.replace_map_layout).getChildAt(0) as TextureMapView
        // no fix yet: neither the rider nor a cabinet on the map
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(map.map.mapScreenMarkers.isEmpty())

        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2330; longitude = 121.4752 })
        // the rider, then the cabinets nearest first
        waitFor { map.map.mapScreenMarkers.size == 4 }
        assertEquals(listOf(null, "C03", "C12", "C07"), map.map.mapScreenMarkers.map { it.title })

        tapAt(map, map.map.mapScreenMarkers[2].position)
        waitFor { page.findViewById<View>(R.id.includeRbInfo).visibility == View.VISIBLE }
        assertEquals("Cabinet 12, Century Avenue", text(page, R.id.rpb_address_tv))
        assertEquals(page.getString(R.string.rb_num_info, "6", "12"), text(page, R.id.rpb_num_tv))

        page.findViewById<View>(R.id.ivRbUserAccount).performClick()
        val account = Screens.open(RbAccountActivity::class.java)
        waitFor { text(account, R.id.rba_name_tv) == account.getString(R.string.rb_account, "Demo rider") }
        assertEquals(account.getString(R.string.rb_id, "1"), text(account, R.id.rba_id_tv))
        // the home card reads the same account
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val card = FragmentHomeReplaceBatteryCard()
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, card).commitNow()
        waitFor { text(home, R.id.battery_days_tx) == home.getString(R.string.rb_s_days_num, "0", "0", "0") }

        account.findViewById<View>(R.id.rba_battery_layout).performClick()
        val battery = Screens.open(RbBatteryInfoActivity::class.java)
        waitFor { text(battery.findViewById<View>(R.id.rbif_b_num_layout), R.id.dtl_tv2) == "B0002" }
        assertEquals("60V", text(battery.findViewById<View>(R.id.rbif_b_v_layout), R.id.dtl_tv2))

        account.findViewById<View>(R.id.rba_list_layout).performClick()
        assertEquals(RbOrderListActivity::class.java.name, Screens.next().component!!.className)
        page.findViewById<View>(R.id.ivRbmHelp).performClick()
        assertEquals(WebViewHelpActivity::class.java.name, Screens.next().component!!.className)
    }

    @Test
    fun withoutASwapAccountTheBatteryScreenSaysSoAndShowsNone() {
        val battery = Robolectric.buildActivity(RbBatteryInfoActivity::class.java).setup().get()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(battery.getString(R.string.no_supper), (ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToast)).text.toString())
        assertEquals("", text(battery.findViewById<View>(R.id.rbif_b_num_layout), R.id.dtl_tv2))
    }
}

/*
 * Drives the battery-swap flow under Robolectric, one screen after another. A tap on the home card
 * opens the map. A simulated GPS fix brings up the markers, and a tap on a cabinet marker opens
 * its info panel. From there the account, battery, order list, order detail and help screens are
 * opened in turn. Each check waits with waitFor, because these screens fill in only after the
 * location and network callbacks arrive. The rule supplies the seeded rider, and Screens picks up
 * each activity that a click has started.
 */
package com.zalsator.blueshark.ui.map

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.zalsator.blueshark.R
import com.zalsator.blueshark.RiderSession
import com.zalsator.blueshark.RiderSession.Companion.waitFor
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.ui.home.user.WebViewHelpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Battery swap in the CN build (AMap stand-ins), as the seeded rider, who has no swap account yet; the backend
 * stand-in's cabinets are in Shanghai's Pudong.
 */
@RunWith(RobolectricTestRunner::class)
class ReplaceBatteryMapActivityTest {
    /**
     * A JUnit rule wraps every test method, so each test body starts with this rider already
     * signed in.
     */
    @get:Rule val rider = RiderSession(1)
    /**
     * Used only to reach the LocationManager, whose Robolectric shadow delivers the fix below.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The Activity overload searches the whole window.
     */
    private fun text(activity: android.app.Activity, id: Int) = text(activity.window.decorView, id)

    /**
     * This overload searches only under root, which the battery checks need because several
     * included rows reuse the id dtl_tv2.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** A tap on the map where the rider has panned [point] to the middle. */
    private fun tapAt(map: TextureMapView, point: LatLng) {
        // Making point the camera target at zoom 15, with no tilt or bearing, puts it under the
        // view's centre, where the tap below lands.
        map.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(point, 15f, 0f, 0f)))
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A DOWN and an UP at the same time and at the centre (width / 2, height / 2) make a
            // single tap with no movement.
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, action, map.width / 2f, map.height / 2f, 0))
        }
    }

    @Test
    fun theCabinetsNearTheRiderACabinetsInfoTheSwapAccountCreatedThenShownTheBatteryTheOrdersAndHelp() {
        // from the home's battery-swap card
        (Screens.home().findViewById<View>(R.id.battery_days_tx).parent as View).performClick()
        // Screens.open takes the activity the card click has just started, so it must come after
        // that click.
        val page = Screens.open(ReplaceBatteryMapActivity::class.java)
        // The cast assumes the map view is the layout's first child.
        val map = page.findViewById<FrameLayout>(R.id.replace_map_layout).getChildAt(0) as TextureMapView
        // no fix yet: neither the rider nor a cabinet on the map
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(map.map.mapScreenMarkers.isEmpty())

        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The GPS provider is enabled before the fix is simulated. These coordinates are also the
        // camera target asserted below.
        location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2330; longitude = 121.4752 })
        // the rider, then the cabinets nearest first
        waitFor { map.map.mapScreenMarkers.size == 4 }
        // The rider's own marker has no title and comes first. The three cabinets follow nearest
        // first, so C03 is closest and C07 farthest.
        assertEquals(listOf(null, "C03", "C12", "C07"), map.map.mapScreenMarkers.map { it.title })
        // the map is centred on the rider
        assertEquals(LatLng(31.2330, 121.4752), map.map.cameraPosition.target)

        // Index 2 is C12, the second-nearest cabinet; its address and counts must fill the panel.
        tapAt(map, map.map.mapScreenMarkers[2].position)
        waitFor { page.findViewById<View>(R.id.includeRbInfo).visibility == View.VISIBLE }
        assertEquals("Cabinet 12, Century Avenue", text(page, R.id.rpb_address_tv))
        // The counts are passed to rb_num_info as strings, so the check compares formatted text
        // and not numbers.
        assertEquals(page.getString(R.string.rb_num_info, "6", "12"), text(page, R.id.rpb_num_tv))

        page.findViewById<View>(R.id.ivRbUserAccount).performClick()
        val account = Screens.open(RbAccountActivity::class.java)
        // The name and id are checked only after the account screen has loaded them.
        waitFor { text(account, R.id.rba_name_tv) == account.getString(R.string.rb_account, "Rider") }
        assertEquals(account.getString(R.string.rb_id, "2"), text(account, R.id.rba_id_tv))
        // the home card reads the same account, from the app's next start
        val home = Screens.home()
        waitFor { text(home, R.id.battery_days_tx) == home.getString(R.string.rb_s_days_num, "0", "0", "0") }

        account.findViewById<View>(R.id.rba_battery_layout).performClick()
        val battery = Screens.open(RbBatteryInfoActivity::class.java)
        // Each row is searched by its own layout because dtl_tv2 repeats; B0002 and 60V are the
        // number and voltage rows.
        waitFor { text(battery.findViewById<View>(R.id.rbif_b_num_layout), R.id.dtl_tv2) == "B0002" }
        assertEquals("60V", text(battery.findViewById<View>(R.id.rbif_b_v_layout), R.id.dtl_tv2))

        // the orders, the newest last; its details
        account.findViewById<View>(R.id.rba_list_layout).performClick()
        val orders = Screens.open(RbOrderListActivity::class.java).findViewById<RecyclerView>(R.id.rbol_recycler)
        // Two orders are expected; position 1 holds the newest, which is the C07 order with an
        // error status.
        waitFor { orders.adapter!!.itemCount == 2 }
        // findViewHolderForAdapterPosition returns null when that row has not been laid out, so
        // the !! fails the test at this point.
        orders.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Screens.open(RbOrderInfoActivity::class.java)
        waitFor { text(detail, R.id.rboif_rb_order_tv) == "C07" }
        assertEquals(detail.getString(R.string.rb_status_error), text(detail, R.id.rboif_status_tv))
        // Help is reached from the map page, which is still open underneath; the next intent
        // started must target WebViewHelpActivity.
        page.findViewById<View>(R.id.ivRbmHelp).performClick()
        assertEquals(WebViewHelpActivity::class.java.name, Screens.next().component!!.className)
    }

    @Test
    fun withoutASwapAccountTheBatteryScreenSaysSoAndShowsNone() {
        // The battery screen is opened through the router, with no visit to the map or account
        // screens, so the rider has no swap account.
        ArouterManager.navigateToRbBatteryInfo()
        val battery = Screens.open(RbBatteryInfoActivity::class.java)
        // The toast shows first. The battery number field then stays as an empty string.
        waitFor { Screens.toast() == battery.getString(R.string.no_supper) }
        assertEquals("", text(battery.findViewById<View>(R.id.rbif_b_num_layout), R.id.dtl_tv2))
    }
}

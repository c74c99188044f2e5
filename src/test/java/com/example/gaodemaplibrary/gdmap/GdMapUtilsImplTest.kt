/*
 * Drives GdMapUtilsImpl on a FragmentActivity under Robolectric: the navigation-app chooser
 * dialog, map view creation with lines, centring and an electric fence, single location fixes and
 * the city lookup. listen registers one listener whose route and location callbacks fill routes
 * and fixes, and the tests read their outcomes from those lists. The dialog and the callbacks run
 * through the main looper, which each test drains with idle before checking.
 */
package com.example.gaodemaplibrary.gdmap

import android.content.Intent
import android.content.IntentFilter
import android.content.ComponentName
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.amap.api.maps.AMap
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.example.gaodemaplibrary.R
import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.map.MapUtilsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GdMapUtilsImplTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val utils = GdMapUtilsImpl()
    private val routes = ArrayList<Pair<Boolean, String?>>()
    private val fixes = ArrayList<MapUtilsInterface.MapPoints?>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun listen() = utils.setMapLocationListener(object : MapUtils.MapLcationListener {
        override fun lcoationListener(location: MapUtilsInterface.MapPoints?, error: String?) {
            fixes.add(location)
        }
        override fun addressListener(address: MapUtils.MapAddress?, error: String?, tag: String, addressText: String?, markUid: String?) {}
        override fun routeListener(issuccess: Boolean, msg: String?) {
            routes.add(issuccess to msg)
        }
    })

    private fun chooseAMap() {
        // Opens the chooser and taps its map-app image. The first idle lets the dialog be added
        // before the tap, and the second lets the tap's work finish.
        utils.startRoute(activity, activity.supportFragmentManager, "nav", 39.9, 116.3, 39.95, 116.4, 0)
        idle()
        activity.supportFragmentManager.findFragmentByTag("MapDialog")!!.requireView()
            .findViewById<android.view.View>(R.id.dialog_gao_de_img).performClick()
        idle()
    }

    @Test
    fun navigationChoiceReportsOnlyAMissingAppAndClosesTheDialog() {
        // While the app is absent, exactly one failed route is reported, naming the missing
        // package, and the dialog is dismissed.
        listen()
        chooseAMap()
        assertEquals(listOf(false to "com.autonavi.minimap not installed"), routes)
        assertNull(activity.supportFragmentManager.findFragmentByTag("MapDialog"))

        // Once an activity of that package handles VIEW with the amapuri scheme, choosing again
        // starts it. The route-plan URI carries the start as slat/slon and the destination as
        // dlat/dlon.
        shadowOf(activity.packageManager).addActivityIfNotPresent(ComponentName("com.autonavi.minimap", "Nav"))
        shadowOf(activity.packageManager).addIntentFilterForActivity(ComponentName("com.autonavi.minimap", "Nav"),
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("amapuri") })
        chooseAMap()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("amapuri://route/plan/?slat=39.9&slon=116.3&dlat=39.95&dlon=116.4&dev=0&t=0", started.dataString)
        // Still one entry: the launch adds no route report.
        assertEquals(1, routes.size)
    }

    @Test
    fun theNavigationChoiceRecreatedByTheSystemCloses() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The dialog that the system restores after recreate closes itself, so no "MapDialog"
        // fragment is left.
        utils.startRoute(controller.get(), controller.get().supportFragmentManager, "nav", 39.9, 116.3, 39.95, 116.4, 0)
        idle()
        controller.recreate()
        idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("MapDialog"))
    }

    @Test
    fun mapViewLinesCentreAndFenceFollowTheirConversionFlags() {
        val parent = FrameLayout(activity).apply { addView(FrameLayout(activity)) }
        var bearing: Float? = null
        // The new map view goes in at index 0 of a parent that already has a child, and the map
        // comes up in night mode.
        val view = utils.onCreateMapView(activity, null, parent, null, "t", true, null, null, null,
            object : MapUtils.MapLcationListener.onCompassListener {
                override fun resultCompassbearing(b: Float) {
                    bearing = b
                }
            })
        assertSame(view, parent.getChildAt(0))
        val map = (view as TextureMapView).map
        assertEquals(AMap.MAP_TYPE_NIGHT, map.mapType)

        // The first endpoint is converted and the second is kept as given, following the two
        // flags.
        utils.onShowArePont1AndPont2IsLine(view, 39.9, 116.3, 39.95, 116.4, true, false)
        val line = map.polylines.single().points
        assertEquals(GdMapTool.getInstance().convertLatLng(39.9, 116.3), line[0])
        assertEquals(LatLng(39.95, 116.4), line[1])

        utils.onCenter(view, 39.9, 116.3, null, false, null)
        assertEquals(LatLng(39.9, 116.3), map.cameraPosition.target)
        assertEquals(19f, map.cameraPosition.zoom)
        // Float.equals tells -0f from 0f, so this checks that the compass listener got the negated
        // camera bearing of 0.
        assertEquals(-0f, bearing)

        val fence = arrayListOf(MapUtilsInterface.MapPoints(39.0, 116.0), MapUtilsInterface.MapPoints(39.0, 117.0),
            MapUtilsInterface.MapPoints(40.0, 117.0), MapUtilsInterface.MapPoints(40.0, 116.0))
        // The fence is not converted, so the plain coordinates 39.5, 116.5 fall inside it and
        // 41.0, 116.5 fall outside.
        utils.onShowElectricFence(view, fence, null, false)
        assertTrue(utils.onPointIsInElectricFence(39.5, 116.5, null, false))
        assertFalse(utils.onPointIsInElectricFence(41.0, 116.5, null, false))
    }

    @Test
    fun aLocationRequestDeliversOneFix() {
        listen()
        utils.onCreateMapView(activity, null, null, null, "t")
        val manager = shadowOf(activity.applicationContext.getSystemService(LocationManager::class.java))
        // GPS is enabled before the request. Of the two simulated fixes, only the first reaches
        // the listener, so one request yields one fix.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertTrue(utils.getLcoation("t"))
        listOf(31.2 to 121.4, 31.3 to 121.5).forEach { (lat, lng) ->
            manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })
        }
        idle()
        assertEquals(listOf(MapUtilsInterface.MapPoints(31.2, 121.4)), fixes)
    }

    @Test
    fun locationCityComesFromTheConvertedPoint() {
        utils.onCreateMapView(activity, null, null, null, "t")
        var city: String? = null
        // The city arrives through the callback once the looper drains. Separately, a null
        // endpoint makes calculateLineDistance return 0.
        utils.getLocationCity(activity, MapUtils.MapPoints(31.2317, 121.4705)) { city = it }
        idle()
        assertEquals("上海市", city)
        assertEquals(0f, utils.calculateLineDistance(null, MapUtils.MapPoints(1.0, 1.0)))
    }
}

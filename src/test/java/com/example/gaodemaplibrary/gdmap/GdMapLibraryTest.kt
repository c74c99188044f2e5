/*
 * Exercises the map library's helpers on a real AMap taken from a MapView under Robolectric:
 * stored polylines, polygon hit tests, tip and POI searches, driving routes, reverse geocoding,
 * the camera offset and the marker and compass adapters. setUp hands the application context to
 * GdMapTool and GdMapHelper before building the map each test draws on. Search, route and geocode
 * results reach their listeners through the main looper, so those tests drain it with idle before
 * asserting on what the listeners kept.
 */
package com.example.gaodemaplibrary.gdmap

import android.graphics.Color
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.example.gaodemaplibrary.gdmap.search.AddressSearcher
import com.example.gaodemaplibrary.gdmap.search.DriveRouteManager
import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.map.MapUtilsInterface
import com.example.modelsbasislibrary.map.ResultSearchDetailedAddressListener
import com.example.modelsbasislibrary.map.ResultSearchProbablyAddressListener
import com.example.modelsbasislibrary.map.ResultSearchRoutesListener
import com.example.modelsbasislibrary.map.SearchPoiItem
import com.example.modelsbasislibrary.map.SearchRoutesItem
import com.example.modelsbasislibrary.map.SearchTip
import com.example.modelsbasislibrary.map.bean.SharkMarker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GdMapLibraryTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var map: AMap

    @Before
    fun setUp() {
        GdMapTool.apply(context)
        GdMapHelper.setContext(context)
        map = MapView(context).map
    }

    /**
     * Runs every task queued on the main looper, so listener callbacks posted there have run
     * before the asserts that follow.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun storedLineIsConvertedOnceDrawnAndFramed() {
        // Points added with true come back converted (a differs from the raw 39.90, 116.39), and
        // the drawn line holds exactly the returned points. The camera target's longitude equals
        // the midpoint of the two converted longitudes, so the drawn line is framed around its
        // centre.
        val tool = PolylineTool()
        val a = tool.addPoint(39.90, 116.39, true)
        val b = tool.addPoint(39.95, 116.45, true)
        tool.drawStoredPolyline(map, dotted = true)

        val line = map.polylines.single()
        assertNotEquals(LatLng(39.90, 116.39), a)
        assertEquals(listOf(a, b), line.points)
        assertTrue(line.isDottedLine)
        assertEquals((a.longitude + b.longitude) / 2, map.cameraPosition.target.longitude, 1e-9)

        // After clearPoints only the new point is stored, and false keeps it as given, so the
        // latest line is exactly (31.0, 121.0).
        tool.clearPoints()
        tool.addPoint(31.0, 121.0, false)
        tool.drawStoredPolyline(map, dotted = false)
        assertEquals(listOf(LatLng(31.0, 121.0)), map.polylines.last().points)
    }

    @Test
    fun polygonGrowsWithoutClearAndOnlyTheLastOneIsTested() {
        // The triangle (0,0), (2,0), (2,2) covers only the half of the square whose second
        // coordinate is not above the first, so (0.5, 1.5) starts outside.
        fun pts(vararg p: Pair<Double, Double>) = ArrayList(p.map { MapUtilsInterface.MapPoints(it.first, it.second) })
        val inSquareOnly = LatLng(0.5, 1.5)
        PolygonTool.drawPolygon(map, pts(0.0 to 0.0, 2.0 to 0.0, 2.0 to 2.0), convert = false)
        assertFalse(PolygonTool.isPointInside(inSquareOnly))
        // With clear = false, (0, 2) is appended to the previous polygon and closes the square, so
        // the same point now tests inside.
        PolygonTool.drawPolygon(map, pts(0.0 to 2.0), clear = false, convert = false)
        assertTrue(PolygonTool.isPointInside(inSquareOnly))
        // The default clear starts a new polygon far away, and only that latest polygon is tested,
        // so the point is outside again.
        PolygonTool.drawPolygon(map, pts(10.0 to 10.0, 11.0 to 10.0, 11.0 to 11.0), convert = false)
        assertFalse(PolygonTool.isPointInside(inSquareOnly))
    }

    @Test
    fun tipsAndPoisBecomeSearchItemsWithTheirPage() {
        var tips: List<SearchTip>? = null
        var pois: List<SearchPoiItem>? = null
        // Both searches use the same keyword. Each listener only keeps its list, and one idle
        // later delivers both lists.
        AddressSearcher.searchTips(null, context, "广场", "北京", object : ResultSearchProbablyAddressListener {
            override fun onResultListener(isGetSearch: Boolean, error: String?, beanList: List<SearchTip>?) {
                tips = beanList
            }
        })
        AddressSearcher.searchPois(null, context, "广场", null, 1, 2, object : ResultSearchDetailedAddressListener {
            override fun onResultListener(isGetSearch: Boolean, error: String?, beanList: List<SearchPoiItem>?) {
                pois = beanList
            }
        })
        idle()
        assertEquals(listOf(SearchTip("东城区长安街", "天安门广场", 39.908692, 116.397477)), tips)
        // The single POI carries, as its last field, the 2 that was passed to searchPois.
        assertEquals(listOf(SearchPoiItem("黄浦区人民大道", "人民广场", 31.233015, 121.475164, null, 2)), pois)
    }

    @Test
    fun routesAreShortestThenFastestAndAClickedLineIsHighlighted() {
        var items: List<SearchRoutesItem?>? = null
        val picked = ArrayList<Int>()
        // Two routes come back: the first is shorter in distance, the second in time. The first is
        // drawn in the selected colour with zIndex 1, the other in the unselected colour with
        // zIndex 0.
        DriveRouteManager.searchDriveRoutes(map, MapUtils.MapPoints(39.90, 116.39), MapUtils.MapPoints(39.95, 116.45),
            object : ResultSearchRoutesListener {
                override fun onResultListener(isGetSearch: Boolean, error: String?, beanList: List<SearchRoutesItem?>?) {
                    items = beanList
                }

                override fun onResultRoutesPathPos(pos: Int) {
                    picked.add(pos)
                }
            }, true)
        idle()

        val (shortest, fastest) = items!!.map { it!! }
        assertTrue(shortest.distance < fastest.distance && fastest.time < shortest.time)
        val selected = Color.parseColor("#2EB96A")
        val unselected = Color.parseColor("#BDE9D0")
        val lines = map.polylines
        assertEquals(listOf(selected, unselected), lines.map { it.color })
        assertEquals(listOf(1f, 0f), lines.map { it.zIndex })

        // Clicking the second line reports position 1 and swaps the two colours. A line that is
        // not one of the routes reports -1 and leaves the colours as they were.
        DriveRouteManager.PolylineClickListener.onPolylineClick(lines[1])
        DriveRouteManager.PolylineClickListener.onPolylineClick(map.addPolyline(PolylineOptions()))
        assertEquals(listOf(1, -1), picked)
        assertEquals(listOf(unselected, selected), lines.map { it.color })
    }

    @Test
    fun reverseGeocodeSendsTheNameApartFromAnEmptyAddress() {
        val got = ArrayList<List<Any?>>()
        // The listener is called once. The address object stays empty, the full text arrives as
        // addressText, no error is given, and tag2 comes back in the markUid slot.
        GdMapHelper.reverseGeocode(39.9087, 116.3975, "send", addressCallback = object : MapUtils.MapLcationListener.AddressListener {
            override fun addressListener(address: MapUtils.MapAddress?, error: String?, tag: String, addressText: String?, markUid: String?) {
                got.add(listOf(address, error, tag, addressText, markUid))
            }
        }, tag2 = "home")
        idle()
        assertEquals(listOf(listOf(MapUtils.MapAddress(), null, "send", "北京市东城区长安街天安门广场", "home")), got)
    }

    @Test
    fun offsetCameraKeepsThePointAboveTheCentre() {
        // The longitude is kept and the target moves below 39.9, which leaves the given point
        // above the centre of the view. Scroll gestures end up disabled.
        GdMapTool.getInstance().moveCameraWithOffset(map, 39.9, 116.4, 15f, false)
        val target = map.cameraPosition.target
        assertEquals(116.4, target.longitude, 1e-9)
        assertTrue(target.latitude < 39.9)
        assertFalse(map.uiSettings.isScrollGesturesEnabled)
    }

    @Test
    fun adaptersPassTheTitleAndTheNegatedBearing() {
        // MarkerClickAdapter hands the marker's title on in a SharkMarker and returns the
        // listener's answer. With no listener it returns false.
        val marker: Marker = map.addMarker(MarkerOptions().position(LatLng(1.0, 1.0)).title("B1"))
        var seen: SharkMarker? = null
        assertTrue(MarkerClickAdapter(object : MapUtils.OnMarkerClickListener {
            override fun onMarkerClick(sharkMarker: SharkMarker): Boolean {
                seen = sharkMarker
                return true
            }
        }).onMarkerClick(marker))
        assertEquals("B1", seen!!.title)
        assertFalse(MarkerClickAdapter(null).onMarkerClick(marker))

        var bearing = 0f
        // The camera position has bearing 30, and the compass listener receives -30.
        MapViewCompassListener(object : MapUtils.MapLcationListener.onCompassListener {
            override fun resultCompassbearing(bearing1: Float) {
                bearing = bearing1
            }
        }).onCameraChange(CameraPosition(LatLng(0.0, 0.0), 10f, 0f, 30f))
        assertEquals(-30f, bearing)
    }
}

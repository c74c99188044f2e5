/*
 * Tests the send-position screen through the SendScreen helpers. First the vehicle's position is
 * either saved directly or reported over realtime. A search tip is then picked, and its place
 * popup's go-here button leads either to a route-choice dialog or straight to a send. The checks
 * read popup views found by id and the destination JSON the backend recorded for the vehicle. The
 * four tests cover a chosen route, no stored position, a position where no route is planned, and a
 * search that finds nothing.
 */
package com.zalsator.blueshark.ui.map

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.RiderSession
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bindServices
import com.zalsator.blueshark.RiderSession.Companion.popupViews
import com.zalsator.blueshark.RiderSession.Companion.waitFor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.map.SendScreen.entries
import com.zalsator.blueshark.ui.map.SendScreen.open
import com.zalsator.blueshark.ui.map.SendScreen.sendTip
import com.zalsator.blueshark.ui.map.SendScreen.tapFirst
import com.zalsator.blueshark.ui.map.SendScreen.vehicleAt
import com.zalsator.blueshark.ui.map.SendScreen.vehicleReports
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Sending a destination to the chosen vehicle (CN build, the seeded rider, from the home's card): the vehicle's stored position,
 * the input tips and the search history, the routes offered, the one chosen sent to the backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class SendPositionActivityTest {
    /**
     * BIKE is both the rule's argument and the vehicle id that positions and destinations are
     * keyed by.
     */
    @get:Rule val rider = RiderSession(BIKE)

    @Test
    fun destinationFromTheTipsGoesWithTheChosenRouteAndComesBackInTheHistory() {
        // vehicleReports waits until realtime has a connected client. So binding the services and
        // opening home must come before the report.
        bindServices()
        val home = Screens.home()
        vehicleReports(rider.realtime, BIKE, 31.2304, 121.4737)
        val activity = open(home)
        sendTip(activity, "人民")

        // the two routes offered: the shortest first, the fastest second; the rider picks the fastest
        waitFor { popupViews(R.id.tvDialogRoutesSend).isNotEmpty() }
        // The first dialog row shows 0.3km and the second 0.4km. Clicking the second row
        // (constraintSTRoute) before Send picks it.
        assertEquals("0.3km", (popupViews(R.id.tvDialogSDRouteDistance)[0] as TextView).text.toString())
        assertEquals("0.4km", (popupViews(R.id.tvDialogSTRouteDistance)[0] as TextView).text.toString())
        popupViews(R.id.constraintSTRoute)[0].performClick()
        popupViews(R.id.tvDialogRoutesSend)[0].performClick()
        waitFor { popupViews(R.id.tvDialogMapSendSuccessISee).isNotEmpty() }
        // destination(BIKE) returns the JSON the backend received. Choosing the second route leads
        // to preference "2", and endLat is compared within 1e-5.
        val sent = rider.backend.map.destination(BIKE)
        assertEquals("人民广场", sent.getString("des"))
        assertEquals("2", sent.getString("preference"))
        assertEquals(31.233015, sent.getString("endLat").toDouble(), 1e-5)
        // Tapping the success popup's button finishes the activity.
        popupViews(R.id.tvDialogMapSendSuccessISee)[0].performClick()
        assertTrue(activity.isFinishing)

        // the place sent is first in the search history next time, and is chosen again from there
        val history = open(home).findViewById<RecyclerView>(R.id.recyclerViewHistory)
        assertEquals(listOf("人民广场"), entries(history))
        tapFirst(history)
        // Picking the history entry opens the place popup again, titled with that name.
        waitFor { popupViews(R.id.tvDialogMapTitle).isNotEmpty() }
        assertEquals("人民广场", (popupViews(R.id.tvDialogMapTitle)[0] as TextView).text.toString())
    }

    @Test
    fun withoutAPositionYetThePlaceGoesWithoutARouteAndWithTheRidersPreference() {
        // open() starts the screen with no extras, and no vehicle position has been stored.
        sendTip(open(), "东方明珠")
        // With no position there is no route dialog; the place is sent straight away, with
        // preference "1" and useTime "0".
        waitFor { rider.backend.map.destination(BIKE) != null }
        val sent = rider.backend.map.destination(BIKE)
        assertEquals("东方明珠广播电视塔", sent.getString("des"))
        assertEquals("1", sent.getString("preference"))
        assertEquals("0", sent.getString("useTime"))
    }

    @Test
    fun noRouteFoundOffersNoRouteAndSendsNothing() {
        // the vehicle is abroad, where the map plans no route
        vehicleAt(BIKE, 35.6812, 139.7671)
        val activity = open()
        sendTip(activity, "人民")
        // The go-here popup must be gone before the checks, which confirm that no route dialog was
        // made and nothing was sent.
        waitFor { popupViews(R.id.tvDialogMapGoHere).isEmpty() }
        waitFor { true }
        assertTrue(popupViews(R.id.tvDialogRoutesSend).isEmpty())
        assertNull(activity.routesChooseDialog)
        assertNull(rider.backend.map.destination(BIKE))
    }

    @Test
    fun anEmptySearchListsNoPlace() {
        vehicleAt(BIKE, 31.2304, 121.4737)
        val activity = open()
        // The field is clicked and then filled, as sendTip does, and tvSendSearch then runs the
        // search.
        activity.findViewById<EditText>(R.id.etSendSearch).apply { performClick(); setText("火星基地") }
        activity.findViewById<TextView>(R.id.tvSendSearch).performClick()
        val results = activity.findViewById<RecyclerView>(R.id.recyclerViewSearchResult)
        waitFor { results.visibility == View.VISIBLE }
        // Neither the tips nor the results list any place. The empty view's text is empty_text
        // formatted with search_result.
        assertTrue(entries(activity.findViewById(R.id.recyclerViewSearchProbably)).isEmpty())
        assertTrue(entries(results).isEmpty())
        assertEquals(getBsString(R.string.empty_text, getBsString(R.string.search_result)),
            activity.emptyView!!.findViewById<TextView>(R.id.tvCommonEmptyView).text.toString())
        assertTrue(popupViews(R.id.tvDialogMapGoHere).isEmpty())
    }

    private companion object {
        const val BIKE = 1
    }
}

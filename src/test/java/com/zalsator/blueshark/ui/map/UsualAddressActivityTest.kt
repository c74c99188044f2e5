package com.zalsator.blueshark.ui.map

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.RiderSession
import com.zalsator.blueshark.RiderSession.Companion.popupViews
import com.zalsator.blueshark.RiderSession.Companion.waitFor
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.ui.map.SendScreen.entries
import com.zalsator.blueshark.ui.map.SendScreen.open
import com.zalsator.blueshark.ui.map.SendScreen.tapFirst
import com.zalsator.blueshark.ui.map.SendScreen.vehicleAt
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The chosen vehicle's usual addresses (CN build, the seeded rider, from the home's send-position card): set, changed, listed, used as the destination, deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class UsualAddressActivityTest {
    @get:Rule val rider = RiderSession(BIKE)

    /**
     * The home row's [action] on [send] and the dialog's add or change: the address screen the app opens, at a
     * location fix in Shanghai, where [place] is searched, chosen and set; its result goes back to [send].
     */
    private fun setHome(send: SendPositionActivity, action: Int, place: String) {
        send.findViewById<View>(action).performClick()
        waitFor { popupViews(R.id.tvDialogUsualAdd).isNotEmpty() }
        popupViews(R.id.tvDialogUsualAdd)[0].performClick()
        val screen = Screens.open(UsualAddressActivity::class.java)
        shadowOf(screen.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2304; longitude = 121.4737 })
        screen.findViewById<EditText>(R.id.etUsualAddressSearch).apply { performClick(); setText(place) }
        val tips = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewUsualProbably)
        waitFor { entries(tips).isNotEmpty() }
        tapFirst(tips)
        waitFor { popupViews(R.id.tvDialogMapGoHere).isNotEmpty() }
        popupViews(R.id.tvDialogMapGoHere)[0].performClick()
        waitFor { screen.isFinishing }
        shadowOf(send).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The vehicle's usual addresses as the backend keeps them. */
    private fun saved() = JSONObject(OkHttpClient().newCall(Request.Builder()
        .url("http://127.0.0.1:${rider.backend.port}/address/list?bid=$BIKE").build()).execute().body()!!.string()).getJSONArray("data")

    @Test
    fun homeIsSetChangedListedUsedAsTheDestinationAndDeleted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        vehicleAt(BIKE, 31.2304, 121.4737)
        val home = Screens.home()
        val send = open(home)
        val row = send.findViewById<TextView>(R.id.tvAddressHome)
        setHome(send, R.id.tvAddressHome, "东方明珠")
        waitFor { row.text.toString() == "东方明珠广播电视塔" }
        setHome(send, R.id.ivAddressHomeAction, "人民广场")
        waitFor { row.text.toString() == "人民广场" }
        assertEquals(1, saved().length())

        // the send screen sends it for the chosen vehicle along the route the rider prefers
        row.performClick()
        waitFor { popupViews(R.id.tvDialogRoutesSend).isNotEmpty() }
        popupViews(R.id.tvDialogRoutesSend)[0].performClick()
        waitFor { rider.backend.map.destination(BIKE) != null }
        assertEquals("人民广场", rider.backend.map.destination(BIKE).getString("des"))
        assertEquals("1", rider.backend.map.destination(BIKE).getString("preference"))

        // deleted from the row's actions
        val again = open(home)
        waitFor { again.findViewById<TextView>(R.id.tvAddressHome).text.toString() == "人民广场" }
        again.findViewById<View>(R.id.ivAddressHomeAction).performClick()
        waitFor { popupViews(R.id.tvDialogUsualDelete).isNotEmpty() }
        popupViews(R.id.tvDialogUsualDelete)[0].performClick()
        waitFor { saved().length() == 0 }
        waitFor { again.findViewById<TextView>(R.id.tvAddressHome).text.isEmpty() }
    }

    private companion object {
        const val BIKE = 1
    }
}

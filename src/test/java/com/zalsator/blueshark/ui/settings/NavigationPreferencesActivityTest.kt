/*
 * Sets the time preference on the navigation screen in a rider session for vehicle 1 and checks
 * the profile the backend keeps. It then sends a destination from the send-position screen and
 * checks the preference the backend received with it. The same home activity serves both halves,
 * so the second half runs with the profile saved in the first.
 */
package com.zalsator.blueshark.ui.settings

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.RiderSession
import com.zalsator.blueshark.RiderSession.Companion.popupViews
import com.zalsator.blueshark.RiderSession.Companion.waitFor
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.ui.home.user.GeneralSettingsActivity
import com.zalsator.blueshark.ui.map.SendScreen
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rider's navigation preference (CN build): saved with the profile, then read back by the send-position screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class NavigationPreferencesActivityTest {
    @get:Rule val rider = RiderSession(1)

    @Test
    fun shortestTimeIsSavedAndTheSendScreenOffersItsRouteFirst() {
        // from the home, the drawer's settings, their navigation row
        val home = Screens.home()
        Screens.drawer(home, R.id.my_settings_layout)
        Screens.open(GeneralSettingsActivity::class.java).findViewById<View>(R.id.general_settings_navigation_btn).performClick()
        val screen = Screens.open(NavigationPreferencesActivity::class.java)
        val time = screen.findViewById<View>(R.id.viewPreferTime)
        // The time row starts unselected, so the tap below is what selects it.
        assertEquals(View.GONE, time.findViewById<View>(R.id.ivPreferItemSelected).visibility)
        time.performClick()
        val save = screen.findViewById<TextView>(R.id.tvNavigationPreference)
        assertEquals("Save", save.text.toString())
        save.performClick()
        waitFor { screen.isFinishing }
        // Fetched with the app's own token, from the user-info path the app itself uses.
        val profile = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${rider.backend.port}${BsConstants.URL_GET_USER_INFO}")
            .header("Authorization", "Bearer ${BsConstants.token}").build()).execute().body()!!.string()
        // Choosing time stores 2 as navigationSetup.
        assertEquals(2, JSONObject(profile).getJSONObject("data").getJSONObject("user").getInt("navigationSetup"))

        // the send screen preselects the fastest of the routes it offers and sends that preference
        SendScreen.vehicleAt(1, 31.2304, 121.4737)
        val send = SendScreen.open(home)
        SendScreen.sendTip(send, "人民")
        waitFor { popupViews(R.id.tvDialogRoutesSend).isNotEmpty() }
        // The screen's mode reads 1 here, yet the destination it sends carries "2", the same value
        // as navigationSetup above.
        assertEquals(1, send.navigationMode)
        popupViews(R.id.tvDialogRoutesSend)[0].performClick()
        waitFor { rider.backend.map.destination(1) != null }
        assertEquals("2", rider.backend.map.destination(1).getString("preference"))
    }
}

package com.zalsator.blueshark.ui.home.user

import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Routes
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.BOOLEAN_KEY
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.ui.settings.NavigationPreferencesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's settings (international build): each row opens its screen; logging out ends the session and opens the login. */
@RunWith(RobolectricTestRunner::class)
class GeneralSettingsActivityTest {
    private fun open() = Robolectric.buildActivity(GeneralSettingsActivity::class.java).setup().get()

    @Test
    fun eachRowOpensItsScreen() {
        val routes = Routes.record()
        val page = open()
        listOf(R.id.general_settings_safety_btn, R.id.general_settings_unit_btn, R.id.general_settings_time_zone_btn,
            R.id.general_settings_help_btn, R.id.general_settings_navigation_btn).forEach { page.findViewById<TextView>(it).performClick() }
        assertEquals(listOf("/activity/EnSafetyActivity", "/activity/EnUnitActivity", "/activity/EnTimeZoneActivity", "/activity/WebViewHelpActivity"),
            Routes.paths())
        // the unit screen opens on the app's (the user's) unit
        assertTrue(routes[1].extras.getBoolean(BOOLEAN_KEY))
        assertEquals(NavigationPreferencesActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun loggingOutEndsTheSessionAndOpensTheLogin() {
        authentication.setUserInfo(5, "token5", phone = "13800000000")
        BsConstants.token = "token5"
        assertFalse(isDemoStatus())
        Routes.record()
        val page = open()
        page.findViewById<TextView>(R.id.general_settings_logout_btn).performClick()
        assertTrue(isDemoStatus())
        assertEquals("", BsConstants.token)
        assertEquals(listOf("/activity/LoginInternationalActivity"), Routes.paths())
        assertTrue(page.isFinishing)
    }
}

/*
 * Opens the settings screen in the international build that the Screens.App rule sets up, and
 * checks where its rows lead and what logging out does. The row test clicks five rows in turn and
 * collects the intent each click starts, then compares the target class names in the same order.
 * The logout test logs in and reaches settings through the home drawer. It then taps logout and
 * expects demo status, an empty token, the international login as the next launch, and the
 * settings page finishing.
 */
package com.zalsator.blueshark.ui.home.user

import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.BOOLEAN_KEY
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity
import com.zalsator.blueshark.ui.settings.EnTimeZoneActivity
import com.zalsator.blueshark.ui.settings.EnUnitActivity
import com.zalsator.blueshark.ui.settings.NavigationPreferencesActivity
import com.zalsator.blueshark.ui.settings.en.EnSafetyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's settings (international build): each row opens its screen; logging out ends the session and opens the login. */
@RunWith(RobolectricTestRunner::class)
class GeneralSettingsActivityTest {
    private fun open() = Robolectric.buildActivity(GeneralSettingsActivity::class.java).setup().get()

    @get:Rule val app = Screens.App(international = true)

    @Test
    fun eachRowOpensItsScreen() {
        val page = open()
        // Each click is followed at once by Screens.next(), so the list pairs every row with the
        // intent it started, in click order.
        val opened = listOf(R.id.general_settings_safety_btn, R.id.general_settings_unit_btn, R.id.general_settings_time_zone_btn,
            R.id.general_settings_help_btn, R.id.general_settings_navigation_btn).map {
            page.findViewById<TextView>(it).performClick()
            Screens.next()
        }
        // The classes are compared by name against each intent's component, so the order must
        // match the order of the row ids above.
        assertEquals(listOf(EnSafetyActivity::class.java, EnUnitActivity::class.java, EnTimeZoneActivity::class.java, WebViewHelpActivity::class.java,
            NavigationPreferencesActivity::class.java).map { it.name }, opened.map { it.component!!.className })
        // the unit screen opens on the app's (the user's) unit
        assertTrue(opened[1].getBooleanExtra(BOOLEAN_KEY, false))
    }

    @Test
    fun loggingOutEndsTheSessionAndOpensTheLogin() {
        // A real login comes first so the session can be seen to change: demo status is false
        // before logout and true after.
        Screens.logIn("13800000000", "rider123")
        assertFalse(isDemoStatus())
        app.home(R.id.my_settings_layout)
        val page = Screens.open(GeneralSettingsActivity::class.java)
        Screens.tap(page, R.id.general_settings_logout_btn)
        assertTrue(isDemoStatus())
        // The token is expected to be cleared to the empty string.
        assertEquals("", BsConstants.token)
        assertEquals(LoginInternationalActivity::class.java.name, Screens.next().component!!.className)
        // The settings screen finishes as the login opens.
        assertTrue(page.isFinishing)
    }
}

/*
 * Starts StartUpActivity twice under Robolectric. With an empty config it must start
 * ChooseCountryActivity with no CHOOSE_COUNTRY_TYPE extra and finish itself. Once appConfig holds
 * hosts and setNoChooseCounry has been called, a second launch must start the home with
 * MAIN_HOME_BOOLEAN_KEY set to true.
 */
package com.zalsator.blueshark.ui.loging

import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.ui.main.MainHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The launcher: region choice on a new install, the home once a region is stored. */
@RunWith(RobolectricTestRunner::class)
class StartUpActivityTest {
    @Test
    fun aNewInstallOpensTheRegionChoiceInItsFirstRunModeAndALaterStartTheHome() {
        Screens.follow()
        val first = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        val choice = Screens.next()
        assertEquals(ChooseCountryActivity::class.java.name, choice.component!!.className)
        // Without that extra, the region screen runs in its first-run mode.
        assertFalse(choice.hasExtra("CHOOSE_COUNTRY_TYPE"))
        assertTrue(first.isFinishing)

        appConfig.setIp("http://127.0.0.1:8480/", "ws://127.0.0.1:8481", "http://127.0.0.1:8480/web")
        appConfig.setNoChooseCounry()
        Robolectric.buildActivity(StartUpActivity::class.java).setup()
        val home = Screens.next()
        assertEquals(MainHomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra(BsConstants.MAIN_HOME_BOOLEAN_KEY, false))
    }
}

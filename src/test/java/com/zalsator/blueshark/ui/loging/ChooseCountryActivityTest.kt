package com.zalsator.blueshark.ui.loging

import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.zalsator.blueshark.Screens
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.standin.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.URI

/** First-run region choice: the phone's region is offered, confirming it fetches and stores the region's hosts. */
@RunWith(RobolectricTestRunner::class)
class ChooseCountryActivityTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    /** Offers the phone's region (US here), confirms it in the popup and lets the reply arrive. */
    private fun pickThePhonesRegion(): ActivityController<ChooseCountryActivity> {
        val controller = Robolectric.buildActivity(ChooseCountryActivity::class.java).setup()
        val screen = controller.get()
        // A screen built with no intent extras keeps its title back button invisible, which pins
        // the first-run mode before the pick.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.title_back_btn).visibility)
        screen.findViewById<View>(R.id.recommend_layout).performClick()
        // The confirmation lives in a PopupWindow, not in the activity's views, so it is reached
        // through the shadow application's latest popup.
        app.latestPopupWindow.contentView.findViewById<View>(R.id.layout2).performClick()
        // Either outcome ends the wait: a stored region when the backend answers, a toast when the
        // request fails, which is what the test without a backend relies on.
        Screens.waitFor(10_000) { appConfig.isChooseCountry || ShadowToast.getLatestToast() != null }
        return controller
    }

    @Test
    fun pickingARegionStoresItsHostsAndOpensTheHome() {
        val backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, "ws://127.0.0.1:8481")
        try {
            pickThePhonesRegion()
        } finally {
            backend.close()
        }
        assertTrue(appConfig.isChooseCountry)
        assertEquals("US", appConfig.country)
        assertEquals("${BsConstants.HTTP_HOST}/", appConfig.httpIp)
        assertEquals(MainHomeActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun onTheFirstStartBackFromTheLoginOpenedOnTheHomeReturnsToTheHome() {
        val backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, "ws://127.0.0.1:8481")
        try {
            Screens.follow()
            // a new process: no screens yet
            TrustMVPActivtiy.getActivityStack().clear()
            val region = pickThePhonesRegion()
            // The home is built from the intent the region screen started, as the system would
            // start it.
            val home = Robolectric.buildActivity(MainHomeActivity::class.java, app.nextStartedActivity).setup().get()
            // the region screen has finished, and the system destroys it
            assertTrue(region.get().isFinishing)
            region.destroy()
            Screens.drawer(home, R.id.my_user_layout)
            val login = Screens.open(LoginInternationalActivity::class.java)
            Screens.tap(login, R.id.title_back_btn)
            // Back from the login finishes only the login; the home below it must stay.
            assertTrue(login.isFinishing)
            assertFalse(home.isFinishing)
        } finally {
            backend.close()
        }
    }

    @Test
    fun recreatedWhileItsWaitDialogShowsTheScreenComesBackWithoutIt() {
        val controller = Robolectric.buildActivity(ChooseCountryActivity::class.java).setup()
        // Idling the main looper after showWaitDialog lets the dialog's fragment transaction
        // commit before the recreate.
        controller.get().showWaitDialog(null, true, null)
        shadowOf(Looper.getMainLooper()).idle()
        // recreate saves and restores the activity's state; the assertion checks that no
        // DialogFragment comes back in the new instance's fragment manager.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is DialogFragment })
        // The wait dialog is hidden on the new instance, so the test ends with none open.
        controller.get().hideWaitDialog()
    }

    @Test
    fun withoutABackendNoRegionIsStoredAndTheScreenStays() {
        pickThePhonesRegion()
        assertFalse(appConfig.isChooseCountry)
        assertNull(appConfig.httpIp)
        assertNull(app.nextStartedActivity)
    }
}

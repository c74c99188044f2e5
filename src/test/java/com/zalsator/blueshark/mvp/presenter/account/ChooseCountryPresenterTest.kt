/*
 * Runs ChooseCountryPresenter against a BackendStandIn on HTTP_HOST's port. A RegionScreen view
 * records either the register result or an error. The choose helper starts a choice and returns
 * once one of those two has arrived. On success, the region's HTTP, websocket and web hosts must
 * be in the database config and isChooseCountry must be set. If the country is unknown or the
 * server is closed, there must be an error, no result, and isChooseCountry false.
 */
package com.zalsator.blueshark.mvp.presenter.account

import com.zalsator.blueshark.Screens
import android.content.Intent
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.mvp.register.RegisterStatusView
import com.zalsator.standin.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

/** First-run region choice: the country configuration is fetched from the backend and the region's hosts stored. */
@RunWith(RobolectricTestRunner::class)
class ChooseCountryPresenterTest {
    /**
     * Nullable so a test can close the server early and set this to null. stop then has nothing
     * left to close.
     */
    private var backend: BackendStandIn? = null

    @Before fun start() {
        backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, "ws://127.0.0.1:8481")
    }

    @After fun stop() {
        backend?.close()
    }

    /**
     * Only the register result and the error are kept. The other view callbacks do nothing.
     */
    private class RegionScreen : RegisterStatusView {
        var registered: Boolean? = null
        var error: String? = null
        override fun onRegisterStatus(success: Boolean) { registered = success }
        override fun showError(message: String) { error = message }
        override fun showMessage(message: String?) {}
        override fun showToast(message: String) {}
        override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}
        override fun hideWaitDialog() {}
        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    private fun choose(country: String): RegionScreen {
        val screen = RegionScreen()
        ChooseCountryPresenter().apply { setSource(screen) }.chooseCountry(hashMapOf("country" to country))
        // Waits up to 10000 ms for either outcome. The caller then checks which one it got.
        Screens.waitFor(10000) { screen.registered != null || screen.error != null }
        return screen
    }

    @Test
    fun pickingARegionStoresTheHostsOfItsServer() {
        assertEquals(true, choose("GB").registered)
        // The stored config row is read through the database helper.
        val stored = BsApplication.getDbHelper()!!.getOrCreateAppConfig()
        // The stored HTTP host carries the port the test server was started on.
        assertEquals("http://127.0.0.1:${backend!!.port}/", stored.httpIp)
        assertEquals("ws://127.0.0.1:8481", stored.webSocketIp)
        assertEquals("http://127.0.0.1:${backend!!.port}/web/", stored.html)
        assertTrue(appConfig.isChooseCountry)
    }

    @Test
    fun aCountryTheConfigLacksReportsTheFailureAndLeavesTheRegionUnchosen() {
        // The tests expect "NL" to be missing from the backend's country configuration.
        val screen = choose("NL")
        assertNotNull(screen.error)
        assertNull(screen.registered)
        assertFalse(appConfig.isChooseCountry)
    }

    @Test
    fun anUnreachableBackendReportsTheFailureAndLeavesTheRegionUnchosen() {
        // The server is closed before the choice, so the request cannot connect.
        backend!!.close()
        backend = null
        val screen = choose("GB")
        assertNotNull(screen.error)
        assertNull(screen.registered)
        assertFalse(appConfig.isChooseCountry)
    }
}

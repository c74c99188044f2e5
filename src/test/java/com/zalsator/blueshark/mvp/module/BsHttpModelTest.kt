/*
 * Before each test, starts a BackendStandIn on the port that BsConstants.HTTP_HOST names. It
 * points the app config's hosts at that server and requires initAppIp to accept them. Each test
 * then makes BsHttpModel calls and reads what arrives through ResultCallback. The three cases are
 * a token the server refuses, ten demo-token calls interleaved with ordinary calls, and a request
 * made with no active network.
 */
package com.zalsator.blueshark.mvp.module

import com.zalsator.blueshark.Screens
import android.content.Context
import android.net.ConnectivityManager
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.initAppIp
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.veltanix.demo.basis.base.ResultCallback
import com.zalsator.standin.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI

/** Requests through the modules' base: a session the backend refuses ends in the app; offline nothing is sent. */
@RunWith(RobolectricTestRunner::class)
class BsHttpModelTest {
    /**
     * A new server is created in start and closed in stop, so no test sees another test's server.
     */
    private lateinit var backend: BackendStandIn

    @Before fun start() {
        backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, "ws://127.0.0.1:8481")
        val host = "http://127.0.0.1:${backend.port}/"
        appConfig.setIp(host, "ws://127.0.0.1:8481", host + "web/")
        assertTrue(initAppIp())
    }

    @After fun stop() = backend.close()

    @Test
    fun aTokenTheBackendRefusesEndsTheSessionAndReportsTheServersMessage() {
        // The model sends the token held in BsConstants. The backend refuses "expired".
        BsConstants.token = "expired"
        var error: String? = null
        BsHttpModel().getCarInfo(hashMapOf(), object : ResultCallback<BsGetCarInfoBean> {
            override fun resultData(bean: BsGetCarInfoBean?, pos: Int?) {}
            override fun resultError(msg: String) { error = msg }
        })
        // The reply arrives through the HTTP layer, not on the test's own call stack. The test
        // therefore polls for up to 10000 ms until the error callback has run.
        Screens.waitFor(10000) { error != null }
        assertEquals("error", error)
        // A refused session also clears the stored token.
        assertEquals("", BsConstants.token)
    }

    @Test
    fun eachCallGoesOutWithTheTokenOfItsOwnMakingThoughTheNextCallSetsAnother() {
        // a guest's demo calls, each followed at once by one under a temporary token
        BsConstants.token = ""
        // Counts successful car-info replies. An error reply throws from resultError and fails the
        // test.
        var cars = 0
        // Each of the ten rounds sends a demo-token car call and, straight after it, an app-config
        // call. This puts both kinds of call in flight together.
        repeat(10) {
            BsHttpModel().getCarInfo(hashMapOf("isUseDemoToken" to true), object : ResultCallback<BsGetCarInfoBean> {
                override fun resultData(bean: BsGetCarInfoBean?, pos: Int?) { cars++ }
                override fun resultError(msg: String) = throw AssertionError(msg)
            })
            BsHttpModel().getAppConfig(hashMapOf(), object : ResultCallback<BsAppConfigBean> {
                override fun resultData(bean: BsAppConfigBean?, pos: Int?) {}
                override fun resultError(msg: String) {}
            })
        }
        // All ten car calls must succeed. If a car call went out with the token the following call
        // had set, it would fail.
        Screens.waitFor(10000) { cars == 10 }
    }

    @Test
    fun withoutANetworkTheRequestFailsAtOnceWithTheOfflineMessage() {
        val app = RuntimeEnvironment.getApplication()
        // With no active network info, the app sees itself as offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        var error: String? = null
        BsHttpModel().getAppConfig(hashMapOf(), object : ResultCallback<BsAppConfigBean> {
            override fun resultData(bean: BsAppConfigBean?, pos: Int?) {}
            override fun resultError(msg: String) { error = msg }
        })
        // There is no wait here. The error must already be set when getAppConfig returns, and it
        // must be the http_error_tx string.
        assertEquals(app.getString(R.string.http_error_tx), error)
    }
}

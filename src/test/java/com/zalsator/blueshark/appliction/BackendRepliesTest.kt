/*
 * Starts BackendStandIn on a free port, calls it with plain OkHttp GETs, and parses each reply
 * with the app's own TrustAnalysis beans and its state checks (isOk, tokenError). Each test gets a
 * fresh backend in start and closes it in stop. AppContext.init and initHttpCodeInfo run before
 * any reply's state is judged.
 */
package com.zalsator.blueshark.appliction

import org.robolectric.RuntimeEnvironment
import com.example.common.AppContext
import com.veltanix.demo.basis.trust.utils.TrustAnalysis
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.blueshark.bsconfig.tool.config.isOk
import com.zalsator.blueshark.bsconfig.tool.config.tokenError
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.IpsBean
import com.zalsator.standin.BackendStandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backend stand-in's replies to the start's calls, read by the app's own beans and code checks. */
@RunWith(RobolectricTestRunner::class)
class BackendRepliesTest {
    /**
     * Set again before each test and closed after it, so no test sees another test's server.
     */
    private lateinit var backend: BackendStandIn

    @Before fun start() {
        // Port 0 lets the system pick a free port, read back as backend.port; the websocket
        // address is the one the backend hands out as the regions' ws host.
        backend = BackendStandIn(0, "ws://127.0.0.1:8481")
        AppContext.init(RuntimeEnvironment.getApplication())
        initHttpCodeInfo()
    }

    @After fun stop() = backend.close()

    /**
     * Always sends an Authorization header, so a call without a token sends "Bearer " with nothing
     * after it; the call blocks, and a reply with no body fails on the non-null assertion.
     */
    private fun get(path: String, token: String = ""): String = OkHttpClient().newCall(
        Request.Builder().url("http://127.0.0.1:${backend.port}$path").header("Authorization", "Bearer $token").build()
    ).execute().body()!!.string()

    @Test
    fun countryConfigurationGivesTheRegionsHostsWithTheApiHostEndingInASlash() {
        val ips = TrustAnalysis.resultTrustBean<IpsBean>(get("/config/country"), IpsBean::class.java)
        val hosts = ips.getServer()!!.primaryServer!!
        assertEquals("http://127.0.0.1:${backend.port}/", hosts.api)
        assertEquals("ws://127.0.0.1:8481", hosts.ws)
    }

    @Test
    fun demoTokenGetsTheDemoVehiclesAndConfigWhileAnUnknownTokenIsRefused() {
        val bikes = TrustAnalysis.resultTrustBean<BsGetCarInfoBean>(get("/bike/list?seq=7", "demo"), BsGetCarInfoBean::class.java)
        assertTrue(isOk(bikes.getState()).isSuccess)
        assertEquals("Blue Shark R1", bikes.getData()!!.bikes[0].bike_name)
        val config = TrustAnalysis.resultTrustBean<BsAppConfigBean>(get("/app/config"), BsAppConfigBean::class.java)
        // The seq query value comes back in the reply: 7 in, 7 out.
        assertEquals(7, TrustAnalysis.resultTrustBean<BsAppConfigBean>(get("/app/config?seq=7"), BsAppConfigBean::class.java).seq)
        assertTrue(config.getData()!!.service_phone!!.isNotEmpty())

        // Parsed as the base BsHttpBean, since only its state is read: the token "nobody" is
        // refused with a state that tokenError recognises and isOk does not pass.
        val refused = TrustAnalysis.resultTrustBean<BsHttpBean>(get("/bike/list", "nobody"), BsHttpBean::class.java)
        assertTrue(tokenError(refused.getState()))
        assertFalse(isOk(refused.getState()).isSuccess)
    }
}

/*
 * Points the app's HTTP layer at a BackendStandIn, then drives VersionPresenter with a HomeScreen
 * view. The view records the version bean, the config bean and any error. checkVersion and
 * loadConfig are called back to back, and the test waits up to 10000 ms on the recorded fields.
 * With the server up, both beans arrive. With the server closed, an error appears and no config
 * has been delivered.
 */
package com.zalsator.blueshark.mvp.presenter.version

import com.zalsator.blueshark.Screens
import android.content.Intent
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.initAppIp
import com.zalsator.blueshark.bsconfig.tool.config.isOk
import com.zalsator.blueshark.mvp.contract.main.VersionView
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.zalsator.standin.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

/** The home's version and app-config check, over the app's HTTP layer against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VersionPresenterTest {
    private var backend: BackendStandIn? = null

    @Before fun start() {
        // The server is kept in a local so that its port can be used before the nullable field is
        // set.
        val started = BackendStandIn(URI(BsConstants.HTTP_HOST).port, "ws://127.0.0.1:8481")
        backend = started
        val host = "http://127.0.0.1:${started.port}/"
        appConfig.setIp(host, "ws://127.0.0.1:8481", host + "web/")
        // The calls below reach the server only if initAppIp accepts these hosts.
        assertTrue(initAppIp())
    }

    @After fun stop() {
        backend?.close()
    }

    /**
     * Each view callback stores its argument so the test can poll for it. The remaining callbacks
     * do nothing.
     */
    private class HomeScreen : VersionView {
        var version: BsAppVersionInfoBean? = null
        var config: BsAppConfigBean? = null
        var error: String? = null
        override fun onAppVersionLoaded(bean: BsAppVersionInfoBean?) { version = bean }
        override fun onAppConfigLoaded(bean: BsAppConfigBean?) { config = bean }
        override fun showError(message: String) { error = message }
        override fun showMessage(message: String?) {}
        override fun showToast(message: String) {}
        override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}
        override fun hideWaitDialog() {}
        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    /**
     * Polls the condition for up to 10000 ms while the replies come back.
     */
    private fun await(done: () -> Boolean) = Screens.waitFor(10000, done)

    @Test
    fun homeChecksTheAppVersionAndLoadsTheAppConfig() {
        val home = HomeScreen()
        VersionPresenter().apply { setSource(home) }.run {
            checkVersion(hashMapOf())
            loadConfig()
        }
        // Both callbacks must have run before either bean is read.
        await { home.version != null && home.config != null }
        // isOk turns the reply's state field into a result, and that result must be a success.
        assertTrue(isOk(home.version!!.getState()).isSuccess)
        assertEquals("1.0.0", home.version!!.getData()!!.version)
        assertEquals("http://127.0.0.1:${backend!!.port}/protocol/agreement?v=1", home.config!!.getData()!!.useragreement)
    }

    @Test
    fun anUnreachableBackendFailsTheVersionCheckVisiblyButNotTheConfig() {
        // The server is closed before either call, so both requests fail to connect.
        backend!!.close()
        backend = null
        val home = HomeScreen()
        VersionPresenter().apply { setSource(home) }.run {
            checkVersion(hashMapOf())
            loadConfig()
        }
        // Only the version error is awaited. Once it is in, the config must still be null, because
        // no config bean has been delivered.
        await { home.error != null }
        assertNotNull(home.error)
        assertNull(home.config)
    }
}

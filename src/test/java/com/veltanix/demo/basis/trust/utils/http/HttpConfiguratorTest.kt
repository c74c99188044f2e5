package com.veltanix.demo.basis.trust.utils.http

import android.os.Looper
import com.zalsator.blueshark.SharedBackend
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.writeLogd
import com.zalsator.blueshark.ui.loging.StartUpActivity
import com.zalsator.standin.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app's log files go to the backend while a user is logged in (checked once a minute). */
@RunWith(RobolectricTestRunner::class)
class HttpConfiguratorTest {
    private lateinit var backend: BackendStandIn

    @Before fun start() {
        backend = SharedBackend.use()
    }

    @After fun stop() = backend.close()

    @Test
    fun aFullLogFileReachesTheBackendAndIsThenDeleted() {
        // a rider logged in at an earlier start: the start restores the session
        authentication.setUserInfo(1, BsConstants.demoToken)
        appConfig.setIp("http://127.0.0.1:${backend.port}/", "ws://127.0.0.1:8481", "http://127.0.0.1:${backend.port}/web/")
        appConfig.setNoChooseCounry()
        repeat(200) { writeLogd("HttpConfiguratorTest", "line $it " + "x".repeat(80)) }
        val logs = File(RuntimeEnvironment.getApplication().filesDir, "log")
        val full = logs.listFiles()!!.single { it.length() >= 25 * 1024 }
        // a new process: the upload loop not started by an earlier test's start
        HttpConfigurator::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(null, false)
        Robolectric.buildActivity(StartUpActivity::class.java).setup()

        val end = System.currentTimeMillis() + 75_000
        while ((backend.app.uploads(1).isEmpty() || full.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val upload = backend.app.uploads(1).first()
        assertEquals(full.name, upload.getString("name"))
        assertTrue(upload.getString("text").contains("msg:line 0 x"))
        assertEquals("2", upload.getString("type"))
        assertEquals("4", upload.getString("class"))
        assertFalse(full.exists())
    }
}

package com.veltanix.demo.basis.trust.utils.http

import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.tool.config.writeLogd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The app's log files go to the backend while a user is logged in (checked once a minute). */
@RunWith(RobolectricTestRunner::class)
class HttpConfiguratorTest {
    @get:Rule val standIns = BoundRider.StandIns()
    private val backend get() = standIns.backend

    @Test
    fun aFullLogFileReachesTheBackendAndIsThenDeleted() {
        // the seeded rider (user 2) logged in at an earlier start: the app's start restores the session
        BoundRider.logIn()
        repeat(200) { writeLogd("HttpConfiguratorTest", "line $it " + "x".repeat(80)) }
        val logs = File(RuntimeEnvironment.getApplication().filesDir, "log")
        val full = logs.listFiles()!!.single { it.length() >= 25 * 1024 }
        // the uploader starts once a process, with the session of that start: forget an earlier test's start
        HttpConfigurator::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(null, false)
        Screens.home()

        Screens.waitFor(75_000) { backend.app.uploads(2).isNotEmpty() && !full.exists() }
        val upload = backend.app.uploads(2).first()
        assertEquals(full.name, upload.getString("name"))
        assertTrue(upload.getString("text").contains("msg:line 0 x"))
        assertEquals("2", upload.getString("type"))
        assertEquals("4", upload.getString("class"))
        assertFalse(full.exists())
    }
}

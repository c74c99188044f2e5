package com.zalsator.blueshark.appliction

import com.example.gaodemaplibrary.gdmap.GdMapUtilsImpl
import com.veltanix.demo.basis.base.getMapUtils
import com.zalsator.blueshark.appliction.server.BsServer
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The manifest's Application, as Android creates it on a new install. */
@RunWith(RobolectricTestRunner::class)
class BsApplicationTest {
    @Test
    fun startOpensTheStoreRegistersTheRoutesAndBindsTheRealTimeService() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BsApplication)
        // the store is open with the app's settings row: no region chosen yet, so no api host to point at
        assertFalse(appConfig.isChooseCountry)
        assertFalse(com.zalsator.blueshark.bsconfig.tool.config.initAppIp())
        // the route tables were handed to ARouter before its init: the map library resolves by its path
        assertTrue(getMapUtils(false) is GdMapUtilsImpl)
        assertEquals(BsServer::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}

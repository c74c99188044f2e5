package com.zalsator.blueshark

import android.app.Service
import com.veltanix.retrofit.config.ConfigHelper
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.standin.BackendStandIn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI

/**
 * The backend stand-in for the screen tests that go through the app's HTTP client: that client keeps the
 * first api host it is given for as long as its classes live, so every such test serves on the setting's
 * port (BsConstants.HTTP_HOST) and closes the stand-in after it.
 */
object SharedBackend {
    /** Starts a stand-in and points the app's HTTP layer at it, and ARouter's screens at this test's application. */
    fun use(): BackendStandIn = BackendStandIn(URI(BsConstants.HTTP_HOST).port, "ws://127.0.0.1:8481").also {
        ConfigHelper.init(RuntimeEnvironment.getApplication()).setApiHost("http://127.0.0.1:${it.port}/").markReady()
        Screens.follow()
    }
}

/** Robolectric records bindService calls but runs no service: create each one bound and hand over its binder. */
fun bindServices() {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    generateSequence { app.nextStartedService }.forEach { intent ->
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Service>
        val binder = Robolectric.buildService(type, intent).create().get().onBind(intent)
        app.boundServiceConnections.forEach { it.onServiceConnected(intent.component, binder) }
    }
}

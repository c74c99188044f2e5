package com.zalsator.blueshark

import com.veltanix.retrofit.config.ConfigHelper
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.standin.BackendStandIn
import org.robolectric.RuntimeEnvironment
import java.net.URI

/**
 * One backend stand-in for the screen tests that go through the app's HTTP client: that client keeps the
 * first api host it reads for the whole run, so every such test uses one server, on the setting's port.
 */
object SharedBackend {
    val backend: BackendStandIn by lazy { BackendStandIn(URI(BsConstants.HTTP_HOST).port, "ws://127.0.0.1:8481") }

    /** Points the app's HTTP layer at the shared stand-in (for this test's application). */
    fun use(): BackendStandIn = backend.also {
        ConfigHelper.init(RuntimeEnvironment.getApplication()).setApiHost("http://127.0.0.1:${it.port}/").markReady()
    }
}

package com.zalsator.blueshark

import android.os.Looper
import android.view.View
import com.example.common.AppContext
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.dataanalysis.SocketDataDispatcher
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The CN build (the map screens' build) with a region chosen, against the backend and real-time stand-ins, with the
 * seeded rider logged in as the login screen leaves the app ([BoundRider.logIn]) and [bikeId] the chosen vehicle:
 * the app starts from its launcher ([Screens.home]). After the test the app's process-wide session is put back.
 */
class RiderSession(private val bikeId: Int) : ExternalResource() {
    lateinit var backend: BackendStandIn
    lateinit var realtime: RealtimeStandIn

    override fun before() {
        freshProcessHolders()
        // a region chosen (its hosts the stand-ins), the CN build, the rider logged in
        BoundRider.standIns().let { (r, b) -> realtime = r; backend = b }
        Screens.region(false)
        AppContext.init(RuntimeEnvironment.getApplication())
        initHttpCodeInfo()
        BoundRider.logIn()
        TrustAppConfig.currentBikeId = bikeId
    }

    override fun after() {
        BsConstants.token = ""
        BsConstants.userId = -1
        TrustAppConfig.currentBikeId = -1
        freshProcessHolders()
        backend.close()
        realtime.close()
        Screens.reset()
    }

    companion object {
        /**
         * The process-wide holders that outlive a test's application (ARouter's provider instances, such as
         * the map helper with its location client, and the socket data dispatcher with its store) are dropped,
         * so each test's screens get ones made for its own application, as in one run of the app.
         */
        private fun freshProcessHolders() {
            (Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers")
                .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            SocketDataDispatcher::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }

        /** The views with [id] in the popups on screen (BasePopup windows over the activity). */
        fun popupViews(id: Int): List<View> =
            Screens.windows().filter { it.javaClass.name.startsWith("android.widget.PopupWindow") }.mapNotNull { it.findViewById<View>(id) }

        /** Runs the main looper until [done] holds (10 s at most). */
        fun waitFor(done: () -> Boolean) = Screens.waitFor(10_000, done)
    }
}

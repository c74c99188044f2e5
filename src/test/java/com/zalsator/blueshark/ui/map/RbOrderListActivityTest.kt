package com.zalsator.blueshark.ui.map

import com.zalsator.blueshark.bsconfig.BsConstants
import java.net.URI
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.example.common.AppContext
import com.veltanix.demo.basis.base.TrustApplication
import com.veltanix.retrofit.config.ConfigHelper
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.standin.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The battery-swap order list shows the rider's orders as the backend lists them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class RbOrderListActivityTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, "ws://127.0.0.1:8481") // the port ApiClient keeps for the run
        AppContext.init(RuntimeEnvironment.getApplication())
        initHttpCodeInfo()
        ConfigHelper.init(RuntimeEnvironment.getApplication()).setApiHost("http://127.0.0.1:${backend.port}/").markReady()
    }

    @After
    fun stop() = backend.close()

    @Test
    fun ordersAreListed() {
        val activity = Robolectric.buildActivity(RbOrderListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rbol_recycler)
        val deadline = System.currentTimeMillis() + 10_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, list.adapter!!.itemCount)
    }
}

package com.zalsator.blueshark.ui.map

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.example.common.AppContext
import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.blueshark.SharedBackend
import com.zalsator.standin.BackendStandIn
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
        backend = SharedBackend.use()
        AppContext.init(RuntimeEnvironment.getApplication())
        initHttpCodeInfo()
    }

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

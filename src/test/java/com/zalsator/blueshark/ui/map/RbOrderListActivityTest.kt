package com.zalsator.blueshark.ui.map

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.common.AppContext
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.STRING_KEY
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.blueshark.SharedBackend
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

/** The battery-swap orders: the list shows the rider's orders as the backend lists them, an order's detail shows it as the backend has it. */
@RunWith(RobolectricTestRunner::class)
class RbOrderListActivityTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = SharedBackend.use()
        AppContext.init(RuntimeEnvironment.getApplication())
        initHttpCodeInfo()
    }

    @After
    fun stop() = backend.close()

    private fun <T : android.app.Activity> waitFor(activity: T, done: (T) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done(activity) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun ordersAreListed() {
        val activity = Robolectric.buildActivity(RbOrderListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rbol_recycler)
        waitFor(activity) { list.adapter!!.itemCount > 0 }
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun orderDetailShowsTheOrderAsTheBackendHasIt() {
        // the extra ArouterManager.navigateToRbOrderInfo gives the detail screen
        val intent = Intent(RuntimeEnvironment.getApplication(), RbOrderInfoActivity::class.java).putExtra(STRING_KEY, "D10210432859326")
        val detail = Robolectric.buildActivity(RbOrderInfoActivity::class.java, intent).setup().get()
        val cabinet = detail.findViewById<TextView>(R.id.rboif_rb_order_tv)
        waitFor(detail) { cabinet.text.toString() == "C07" }
        assertEquals("C07", cabinet.text.toString())
        assertEquals(detail.getString(R.string.rb_status_error), detail.findViewById<TextView>(R.id.rboif_status_tv).text.toString())
    }
}

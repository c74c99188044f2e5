package com.zalsator.blueshark.ui.securitysettings

import android.content.Intent
import android.os.Looper
import android.widget.CompoundButton
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.tool.config.SECUTITY_ALERT
import com.zalsator.blueshark.bsconfig.tool.config.SECUTITY_DO_NOT_DISTURB
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_BIKE_KEY
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.SharedBackend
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

/** The alarm screen: the master switch shows the vehicle's mode, and a tap sets the other mode on the server. */
@RunWith(RobolectricTestRunner::class)
class AlertActivityTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = SharedBackend.use()
        BsApplication.getDbHelper()!!.saveBikeInfo(7, CarInfoBean().apply {
            bike_id = 7
            security = CarInfoBean.SecurityBean().apply { mode = SECUTITY_ALERT; custom = CarInfoBean.SecurityBean.CustomBean() }
        })
    }

    @After
    fun stop() = backend.close()

    @Test
    fun masterSwitchTurnsAlarmsOff() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AlertActivity::class.java).putExtra(TYPE_BIKE_KEY, 7)
        val activity = Robolectric.buildActivity(AlertActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val master = activity.findViewById<CompoundButton>(R.id.alert_controller_bike_type_sw)
        assertTrue(master.isChecked)

        activity.findViewById<android.view.View>(R.id.viewAlertController).performClick()
        val deadline = System.currentTimeMillis() + 10_000
        while (master.isChecked && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertFalse(master.isChecked)
        assertEquals(SECUTITY_DO_NOT_DISTURB, backend.security(7).getInt("mode"))
    }
}

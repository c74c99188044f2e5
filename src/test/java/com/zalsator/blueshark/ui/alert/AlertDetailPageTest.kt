/*
 * Registers an alert content for event 4242, then opens BsFragmentActivity with the intent that
 * getAlertInfoMap holds for that event. The test reads the code and info text views. The expected
 * strings are the English values of fail_info and success.
 */
package com.zalsator.blueshark.ui.alert

import android.widget.TextView
import com.example.common.AppContext
import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getAlertInfoMap
import com.zalsator.bslibrarys.alert.AlertContent
import com.zalsator.bslibrarys.alert.AlertTypes
import com.zalsator.bslibrarys.bean.FaultInfoBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Tapping an alert in the list opens its detail page: the fault's code and info text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class AlertDetailPageTest {
    private val event = 4242

    @Before
    fun setUp() {
        // AppContext must be initialised before the alert tables and string resources are used.
        AppContext.init(RuntimeEnvironment.getApplication())
        // Adding the event to the map that getAlertContents returns is what gives getAlertInfoMap
        // an entry for it below.
        AlertTypes.getAlertContents()[event] = AlertContent(event, AlertTypes.getPopNotify(),
            faultInfo = FaultInfoBean(code = R.string.fail_info, infocont_tx = R.string.success))
    }

    @Test
    fun alertOpensItsDetailPage() {
        // The intent comes from the app's alert map rather than being built by hand.
        val intent = getAlertInfoMap()[event]!!.intent
        val activity = Robolectric.buildActivity(BsFragmentActivity::class.java, intent).setup().get()
        assertEquals("Fault information", activity.findViewById<TextView>(R.id.alert_code_tv).text.toString())
        assertEquals("Success", activity.findViewById<TextView>(R.id.alert_info_tv).text.toString())
    }
}

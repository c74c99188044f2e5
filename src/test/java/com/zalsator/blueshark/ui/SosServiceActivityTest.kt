/*
 * Starts BoundRider's realtime and backend servers, then taps the home's SOS button and opens the
 * SOS screen. It waits for the single service line from the app config, then taps it. The tap must
 * start a dial intent for that line's number. The finally block closes both servers whether or not
 * the asserts pass.
 */
package com.zalsator.blueshark.ui

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** SOS: the service lines of the app config, each dialled on a tap. */
@RunWith(RobolectricTestRunner::class)
class SosServiceActivityTest {
    @Test
    fun listsTheServiceNumbersOfTheAppConfigAndDialsTheOneTapped() {
        // The pair comes back as realtime first, then backend.
        val (realtime, backend) = BoundRider.standIns()
        try {
            // the guest, from the app's start: the home's SOS button
            Screens.tap(Screens.home(), R.id.more_sos_btn)
            val screen = Screens.open(SosServiceActivity::class.java)
            val list = screen.findViewById<LinearLayout>(R.id.sos_phone_list)
            // The list fills only after the config arrives, so the test waits until it holds
            // exactly one line.
            Screens.waitFor { list.childCount == 1 }
            val line = list.getChildAt(0) as TextView
            assertEquals(getBsString(R.string.sos_phone_item, "Service", "400-000-0000"), line.text.toString())

            line.performClick()
            // The intent the tap started is read from the shadow application rather than launched.
            val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:400-000-0000", dial.dataString)
        } finally {
            backend.close()
            realtime.close()
        }
    }
}

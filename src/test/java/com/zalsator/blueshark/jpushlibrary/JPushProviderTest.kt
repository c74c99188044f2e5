package com.zalsator.blueshark.jpushlibrary

import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.PushActivity
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.appliction.InitThirdParty
import com.zalsator.standin.PushStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The CN build's push service, started as the app starts it, on the push stand-in. */
@RunWith(RobolectricTestRunner::class)
class JPushProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val standIns = BoundRider.StandIns()
    private val backend get() = standIns.backend

    @After fun stop() = Screens.reset()

    @Test
    fun theInstallsIdBecomesThePushChannelAndAnOpenedNotificationShowsTheAlarmOverTheHome() {
        Screens.region(false)
        // the app's third-party start keeps the first application of the run: made again for this test's application
        InitThirdParty::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BoundRider.logIn()
        Screens.home()
        // the home's push start: JPush registers the install, and its id becomes the rider's push channel at the backend
        val id = JPushInterface.getRegistrationID(app)
        Screens.waitFor { backend.app.channels(2).any { it.getString("channel_id") == id && it.getString("channel") == "J" } }

        val push = backend.app.alarm(1, 503, "Vehicle moved", "Blue Shark R1 moved while locked").first { it["to"] == id }
        PushStandIn.openNotification(app, push["title"], push["body"], push["extras"])
        Screens.open(PushActivity::class.java)
        val popup = shadowOf(app).latestPopupWindow.contentView
        assertEquals("Vehicle moved", popup.findViewById<TextView>(R.id.popu_alert_title_tx).text.toString())
    }
}

package com.zalsator.blueshark.jpushlibrary

import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.veltanix.demo.basis.base.getPushService
import com.zalsator.blueshark.PushActivity
import com.zalsator.blueshark.bsconfig.channelpush.ChannelPushParams
import com.zalsator.standin.PushStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The CN build's push service, found on its route and started as the app starts it, on the push stand-in. */
@RunWith(RobolectricTestRunner::class)
class JPushProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theInstallsIdBecomesThePushChannelAndAnOpenedNotificationOpensThePushScreen() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putBoolean("appIsInternational", false)
        getPushService()!!.initialize(app, app, hashMapOf("onNotifyMessageOpened" to app.packageName + ".PushActivity"))
        var channel: Map<String, Any>? = null
        ChannelPushParams().requestParams { channel = HashMap(it) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())
        assertEquals(JPushInterface.getRegistrationID(app), channel!!["channel_id"])
        assertEquals("J", channel!!["channel"])

        PushStandIn.openNotification(app, "Alarm", "The vehicle moved", "{\"type\":1}")
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(PushActivity::class.java.name, opened.component!!.className)
        assertEquals("{\"type\":1}", opened.getStringExtra(JPushInterface.EXTRA_EXTRA))
        assertEquals("The vehicle moved", opened.getStringExtra(JPushInterface.EXTRA_ALERT))
    }
}

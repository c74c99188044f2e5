package com.zalsator.blueshark.bsconfig.tool.alert

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.appliction.InitThirdParty
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.ALERT_KEY
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.initAppIp
import com.zalsator.blueshark.fcm.BsFcmPushActivity
import com.zalsator.blueshark.ui.alert.BsFragmentActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.bslibrarys.AlertPopupManager
import com.zalsator.bslibrarys.alert.AlertTypes
import com.zalsator.bslibrarys.popu.AlertTool
import com.zalsator.googlepushlibrary.TrustFirebaseMessagingService
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.URI

/** Alerts pushed to the rider: vehicle alarms pop up over the home, order events open or notify their order. */
@RunWith(RobolectricTestRunner::class)
class AlertManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var realtime: RealtimeStandIn
    private lateinit var backend: BackendStandIn

    @Before fun start() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // the alert tool and its popup manager keep the context of the first application of the run: they
        // are made again, as the app's start makes them, for this test's application
        for (single in listOf(AlertPopupManager::class.java, AlertTool::class.java)) {
            single.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        InitThirdParty(app as BsApplication).initCoreSdks()
        realtime = RealtimeStandIn(0)
        backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, realtime.url)
        val host = "http://127.0.0.1:${backend.port}/"
        appConfig.setIp(host, realtime.url, host + "web/")
        appConfig.setNoChooseCounry()
        appConfig.appPrivacyPolicy = true
        initAppIp()
        // the rider of the backend's vehicle 1 is logged in (the session StartUpActivity restores)
        authentication.setUserInfo(1, BsConstants.demoToken)
        authentication.initUserInfo { _, _ -> }
    }

    @After fun stop() {
        backend.close()
        realtime.close()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    @Test
    fun anAlarmPushedForTheRidersVehiclePopsUpOverTheHomeAndItsButtonOpensTheDetailPage() {
        Robolectric.buildActivity(MainHomeActivity::class.java).setup()
        // FCM hands the app its token: the home's push start registers it with the backend
        val messaging = Robolectric.setupService(TrustFirebaseMessagingService::class.java)
        messaging.onNewToken("fcm-token-1")
        waitFor { backend.app.channels(1).any { it.getString("channel_id") == "fcm-token-1" } }

        val push = backend.app.alarm(1, 501, "Tilt alarm", "Blue Shark R1 was tipped over").single()
        messaging.onMessageReceived(RemoteMessage.Builder(push["to"]!!).setData(push - "to").build())
        val pushScreen = shadowOf(app).nextStartedActivity
        assertEquals(BsFcmPushActivity::class.java.name, app.packageManager.resolveActivity(pushScreen, 0)!!.activityInfo.name)
        Robolectric.buildActivity(BsFcmPushActivity::class.java, pushScreen).setup()

        val popup = shadowOf(app).latestPopupWindow.contentView
        assertEquals("Tilt alarm", popup.findViewById<TextView>(R.id.popu_alert_title_tx).text.toString())
        assertEquals("Blue Shark R1 was tipped over", popup.findViewById<TextView>(R.id.popu_alert_content_tx).text.toString())
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)

        popup.findViewById<View>(R.id.popu_alert_submint_btn).performClick()
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(BsFragmentActivity::class.java.name, app.packageManager.resolveActivity(detail, 0)!!.activityInfo.name)
        assertEquals(501, detail.getIntExtra(ALERT_KEY, -1))
        val page = Robolectric.buildActivity(BsFragmentActivity::class.java, detail).setup().get()
        assertEquals(getBsString(R.string.fail_info), page.findViewById<TextView>(R.id.title_tx).text.toString())
    }

    @Test
    fun aPushNotificationTappedWhileTheHomeIsNotRunningOpensTheHomeWhichShowsTheAlarm() {
        InitThirdParty.getOrCreate(app as BsApplication).initDeferred()
        Robolectric.setupService(TrustFirebaseMessagingService::class.java).onNewToken("fcm-token-2")
        waitFor { backend.app.channels(1).isNotEmpty() }
        val push = backend.app.alarm(1, 502, "Battery low", "Blue Shark R1 has 5% left").single()
        BsConstants.MAIN_HOME_IS_RUNNING = false

        // the system tray opens the notification's click action with the message's data as extras
        val tapped = Intent(app.packageName + ".BsFcmPushActivity").setPackage(app.packageName)
        push.forEach { (key, value) -> tapped.putExtra(key, value) }
        Robolectric.buildActivity(BsFcmPushActivity::class.java, tapped).setup()
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainHomeActivity::class.java.name, home.component!!.className)

        Robolectric.buildActivity(MainHomeActivity::class.java, home).setup()
        waitFor { shadowOf(app).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.popu_alert_title_tx) != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        assertEquals("Battery low", popup.findViewById<TextView>(R.id.popu_alert_title_tx).text.toString())
    }

    @Test
    fun anOrderEventOpensItsOrderFromANotificationAndIsNotifiedWhenItArrives() {
        BsConstants.MAIN_HOME_IS_RUNNING = true
        val paid = """{"body":{"event":${AlertTypes.getOrderPaidEvent()},"data":{"orderId":"D10210432859325"}}}"""
        AlertManager.getInstance().showAlert(paid, true)
        val order = shadowOf(app).nextStartedActivity
        assertEquals("RbOrderInfoActivity", order.action)
        assertEquals("D10210432859325", order.getStringExtra("STRING_KEY"))

        AlertManager.getInstance().showAlert(paid, false)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val posted = notifications.allNotifications.single()
        assertEquals("event:${AlertTypes.getOrderPaidEvent()}", shadowOf(posted).contentTitle)
        assertEquals(posted.channelId, notifications.notificationChannels.single().id)
    }

    @Test
    fun textThatIsNoAlertShowsNothing() {
        BsConstants.MAIN_HOME_IS_RUNNING = true
        val before = shadowOf(app).latestPopupWindow
        for (text in listOf("", "not json", """{"title":"no body"}""", """{"body":"{}"}""")) {
            AlertManager.getInstance().showAlert(text, false)
        }
        assertEquals(before, shadowOf(app).latestPopupWindow)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

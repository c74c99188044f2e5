/*
 * Feeds alerts into the app the way pushes reach it and checks what the rider sees. start rebuilds
 * the popup manager and alert tool for this test's application, then logs the rider in. The alarm
 * tests first register an FCM token through the messaging service and wait for the backend to list
 * it as a channel. They then ask the backend for an alarm push to that token and deliver it either
 * to the service or as the extras of a tapped notification. The other tests pass JSON text
 * straight to AlertManager.showAlert.
 */
package com.zalsator.blueshark.bsconfig.tool.alert

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.Screens.waitFor
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.appliction.InitThirdParty
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.ALERT_KEY
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.fcm.BsFcmPushActivity
import com.zalsator.blueshark.ui.alert.BsFragmentActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.bslibrarys.AlertPopupManager
import com.zalsator.bslibrarys.alert.AlertTypes
import com.zalsator.bslibrarys.popu.AlertTool
import com.zalsator.googlepushlibrary.TrustFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Alerts pushed to the rider: vehicle alarms pop up over the home, order events open or notify their order. */
@RunWith(RobolectricTestRunner::class)
class AlertManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val standIns = BoundRider.StandIns()
    private val backend get() = standIns.backend

    @Before fun start() {
        // Gives every media source default info so the shadow media player accepts the sound the
        // alert plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // the alert tool and its popup manager keep the context of the first application of the run: they
        // are made again, as the app's start makes them, for this test's application
        for (single in listOf(AlertPopupManager::class.java, AlertTool::class.java)) {
            // isAccessible lets reflection write the field whatever its visibility; the null
            // receiver works because the field is static.
            single.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        InitThirdParty(app as BsApplication).initCoreSdks()
        // the seeded rider (user 2) of the backend's vehicle 1 is logged in
        BoundRider.logIn()
    }

    @Test
    fun anAlarmPushedForTheRidersVehiclePopsUpOverTheHomeAndItsButtonOpensTheDetailPage() {
        Screens.home()
        // FCM hands the app its token: the home's push start registers it with the backend
        val messaging = Robolectric.setupService(TrustFirebaseMessagingService::class.java)
        messaging.onNewToken("fcm-token-1")
        // The token can reach the backend after onNewToken returns, so the test polls user 2's
        // channels until it appears.
        waitFor { backend.app.channels(2).any { it.getString("channel_id") == "fcm-token-1" } }

        // The backend may build messages for more than one channel; first keeps the one addressed
        // to this token and throws if there is none.
        val push = backend.app.alarm(1, 501, "Tilt alarm", "Blue Shark R1 was tipped over").first { it["to"] == "fcm-token-1" }
        // to becomes the message address and is left out of the data map.
        messaging.onMessageReceived(RemoteMessage.Builder(push["to"]!!).setData(push - "to").build())
        // Handling the message is expected to start the push activity, and opening it shows the
        // popup read below.
        Screens.open(BsFcmPushActivity::class.java)

        val popup = shadowOf(app).latestPopupWindow.contentView
        assertEquals("Tilt alarm", popup.findViewById<TextView>(R.id.popu_alert_title_tx).text.toString())
        assertEquals("Blue Shark R1 was tipped over", popup.findViewById<TextView>(R.id.popu_alert_content_tx).text.toString())
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)

        // The popup's button leads to the alarm's detail page, which carries alarm id 501 under
        // ALERT_KEY; the -1 default would show if the extra were absent.
        popup.findViewById<View>(R.id.popu_alert_submint_btn).performClick()
        val page = Screens.open(BsFragmentActivity::class.java)
        assertEquals(501, page.intent.getIntExtra(ALERT_KEY, -1))
        assertEquals(getBsString(R.string.fail_info), page.findViewById<TextView>(R.id.title_tx).text.toString())
    }

    @Test
    fun aPushNotificationTappedWhileTheHomeIsNotRunningOpensTheHomeWhichShowsTheAlarm() {
        // Runs the deferred start directly, as the home is not opened before the token is handed
        // over.
        InitThirdParty.getOrCreate(app as BsApplication).initDeferred()
        Robolectric.setupService(TrustFirebaseMessagingService::class.java).onNewToken("fcm-token-2")
        waitFor { backend.app.channels(2).any { it.getString("channel_id") == "fcm-token-2" } }
        val push = backend.app.alarm(1, 502, "Battery low", "Blue Shark R1 has 5% left").first { it["to"] == "fcm-token-2" }
        // With the home marked not running, the push activity is expected to open the home rather
        // than show the popup itself.
        BsConstants.MAIN_HOME_IS_RUNNING = false

        // the system tray opens the notification's click action with the message's data as extras
        val tapped = Intent(app.packageName + ".BsFcmPushActivity").setPackage(app.packageName)
        push.forEach { (key, value) -> tapped.putExtra(key, value) }
        Robolectric.buildActivity(BsFcmPushActivity::class.java, tapped).setup()
        // The alarm shows once the home has loaded, which need not have happened when open
        // returns, hence the wait for the popup's title.
        Screens.open(MainHomeActivity::class.java)
        waitFor { shadowOf(app).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.popu_alert_title_tx) != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        assertEquals("Battery low", popup.findViewById<TextView>(R.id.popu_alert_title_tx).text.toString())
    }

    @Test
    fun anOrderEventOpensItsOrderFromANotificationAndIsNotifiedWhenItArrives() {
        BsConstants.MAIN_HOME_IS_RUNNING = true
        val paid = """{"body":{"event":${AlertTypes.getOrderPaidEvent()},"data":{"orderId":"D10210432859325"}}}"""
        // With true the paid event opens its order: the order screen is started by action, with
        // the order id under STRING_KEY.
        AlertManager.getInstance().showAlert(paid, true)
        val order = shadowOf(app).nextStartedActivity
        assertEquals("RbOrderInfoActivity", order.action)
        assertEquals("D10210432859325", order.getStringExtra("STRING_KEY"))

        // With false the same event is posted as a notification instead: exactly one is expected,
        // titled with the event number, on the single channel there is.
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
        // The cases are empty text, text that is not JSON, JSON without body, and a body that is a
        // string; each is expected to do nothing.
        for (text in listOf("", "not json", """{"title":"no body"}""", """{"body":"{}"}""")) {
            AlertManager.getInstance().showAlert(text, false)
        }
        // An unchanged latest popup shows none was opened, and a null nextStartedActivity shows no
        // screen was started.
        assertEquals(before, shadowOf(app).latestPopupWindow)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

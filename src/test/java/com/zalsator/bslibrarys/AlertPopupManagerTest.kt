/*
 * Drives AlertPopupManager under Robolectric by reading the popup windows it shows from the
 * application shadow, clicking their buttons, and checking which clicks start an activity. Each
 * test builds a manager, sets the intent action, shows alerts built by alert(), and then inspects
 * latestPopupWindow and nextStartedActivity in turn. setUp registers AppContext and puts a live
 * activity on the static TrustMVPActivtiy stack, and tearDown takes that activity off again.
 */
package com.zalsator.bslibrarys

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.example.common.AppContext
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.zalsator.bslibrarys.alert.AlertContent
import com.zalsator.bslibrarys.alert.AlertTypes
import com.zalsator.bslibrarys.bean.WebAlertBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class AlertPopupManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AppContext.init(app)
        // Without a media info provider, Robolectric's ShadowMediaPlayer rejects any data source
        // it is given, so this accepts every source with empty media info.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The stack is static, so tearDown must remove this activity, or each test would leave one
        // more finished activity on it.
        TrustMVPActivtiy.getActivityStack().add(activity)
    }

    @After
    fun tearDown() {
        TrustMVPActivtiy.getActivityStack().remove(activity)
    }

    /**
     * Every action is labelled "label", yet the tests expect "View details", "Dismiss" and "Got
     * it", so the button texts shown do not come from the action text.
     */
    private fun alert(vararg results: String) = WebAlertBean.BodyBean().apply {
        event = 501
        name = "Bike 7"
        actions = results.map { r -> WebAlertBean.ActionsBean().apply { text = "label"; result = r } }.toMutableList()
    }

    @Test
    fun eachAlertPopupAnswersForItselfAndOnlyAResultOpensTheAlertScreen() {
        val manager = AlertPopupManager()
        manager.setAction("com.zalsator.blueshark.ALERT")
        val content = AlertContent(501, AlertTypes.getPopDialog())
        manager.showAlertDialog("", "", content, alert("open", ""), 1L)
        // The first PopupWindow is kept here, because showing the second makes latestPopupWindow
        // point at the second one.
        val first = shadowOf(app).latestPopupWindow
        manager.showAlertDialog("", "", content, alert("open", ""), 2L)
        val second = shadowOf(app).latestPopupWindow.contentView
        assertEquals("Bike 7", second.findViewById<TextView>(R.id.popu_alert_title_tx).text)
        assertEquals("View details", second.findViewById<TextView>(R.id.popu_alert_submint_btn).text)
        assertEquals("Dismiss", second.findViewById<TextView>(R.id.popu_alert_cancel_btn).text)

        // Only the action with result "open" starts an activity, carrying the event 501 as its
        // extra, and only the clicked popup closes while the first stays up.
        second.findViewById<View>(R.id.popu_alert_submint_btn).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("com.zalsator.blueshark.ALERT", opened.action)
        assertEquals(501, opened.getSerializableExtra(AlertTypes.extraKey))
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
        assertTrue(first.isShowing)

        // The cancel button corresponds to the empty result, so it starts nothing and closes only
        // its own popup.
        first.contentView.findViewById<View>(R.id.popu_alert_cancel_btn).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(first.isShowing)
    }

    @Test
    fun aSingleActionAlertShowsOneGotItButton() {
        val manager = AlertPopupManager()
        manager.setAction("com.zalsator.blueshark.ALERT")
        // The event is raised to 502 to match the content; the lone button, despite its cancel id,
        // opens the alert screen for that event.
        manager.showAlertDialog("", "", AlertContent(502, AlertTypes.getPopDialog()), alert("open").apply { event = 502 }, 3L)
        val popup = shadowOf(app).latestPopupWindow
        val button = popup.contentView.findViewById<TextView>(R.id.popu_alert_only_cancel_btn)
        assertEquals("Got it", button.text)
        button.performClick()
        assertEquals(502, shadowOf(app).nextStartedActivity.getSerializableExtra(AlertTypes.extraKey))
        assertFalse(popup.isShowing)
    }
}

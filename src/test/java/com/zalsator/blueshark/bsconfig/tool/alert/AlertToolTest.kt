/*
 * Opens AlertTool's privacy policy popup over a plain activity. setUp pushes that activity onto
 * the app's activity stack and tearDown takes it off, so each test leaves the stack as it found
 * it. The accept and decline tests click the popup's buttons, then check the stored consent and
 * the callback. The link test goes through the home start against the local backends and follows a
 * policy link to its page.
 */
package com.zalsator.blueshark.bsconfig.tool.alert

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.appPrivacyPolicyStatus
import com.zalsator.blueshark.ui.UserProtocolActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The privacy policy popup of the first home start. */
@RunWith(RobolectricTestRunner::class)
class AlertToolTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private lateinit var activity: Activity

    @Before fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TrustMVPActivtiy.getActivityStack().add(activity)
    }

    @After fun tearDown() {
        TrustMVPActivtiy.getActivityStack().remove(activity)
    }

    @Test
    fun acceptingStoresTheConsentAndRunsTheDeferredStart() {
        var started = false
        // The callback reads appPrivacyPolicyStatus when it runs, so started is true only if
        // consent was stored before the callback.
        AlertTool.getInstance().showPrivacyPolicy { started = appPrivacyPolicyStatus }
        val policy = app.latestPopupWindow
        policy.contentView.findViewById<View>(R.id.privacy_policy_agree_btn).performClick()
        assertTrue(started)
        assertTrue(appPrivacyPolicyStatus)
        assertFalse(policy.isShowing)
    }

    @Test
    fun decliningExplainsWhyAndGoesBackToThePolicyWithoutConsent() {
        var started = false
        AlertTool.getInstance().showPrivacyPolicy { started = true }
        val policy = app.latestPopupWindow
        policy.contentView.findViewById<View>(R.id.privacy_policy_disagree_btn).performClick()
        // The explanation popup is now the latest. Its button uses the same disagree id and closes
        // it, leaving the policy popup showing with no consent.
        val why = app.latestPopupWindow
        assertNotNull(why.contentView.findViewById<View>(R.id.popupwindow_disagree_privacy_policy_tx))
        why.contentView.findViewById<View>(R.id.privacy_policy_disagree_btn).performClick()
        assertFalse(why.isShowing)
        assertTrue(policy.isShowing)
        assertFalse(started)
        assertFalse(appPrivacyPolicyStatus)
    }

    @Test
    fun theLinksInThePolicyOpenTheAgreementPages() {
        // a region chosen, the policy not yet accepted: the home shows it at the app's start
        val (realtime, backend) = BoundRider.standIns()
        try {
            appConfig.appPrivacyPolicy = false
            Screens.home()
            val text = Screens.popupView(R.id.privacy_policy_txt2_tv) as TextView
            val links = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
            // The policy text is expected to hold four clickable spans; the second, index 1, is
            // the privacy policy link checked below.
            assertEquals(4, links.size)
            links[1].onClick(text)
            // the page opened loads the privacy policy
            val protocol = Screens.open(UserProtocolActivity::class.java)
            // The page adds its WebView as the first child of this layout.
            val web = protocol.findViewById<LinearLayout>(R.id.user_protocol_linear_layout).getChildAt(0) as WebView
            // Base URL and policy path are joined by slashes, with lan=en as the query.
            assertEquals("${BsConstants.PROTOCOL_BASE_URL}/${BsConstants.PROTOCOL_PRIVACY_POLICY}/?lan=en", shadowOf(web).lastLoadedUrl)
        } finally {
            // Closed even when an assertion above fails.
            backend.close()
            realtime.close()
        }
    }
}

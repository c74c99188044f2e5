package com.zalsator.blueshark.ui

import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.common.AppContext
import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.standin.BackendStandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URI

/** The agreement pages the privacy popup links: the page type picks the URL, the page's title heads it, back closes the page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class UserProtocolActivityTest {
    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    /** The page as its callers open it, with the page [type]. */
    private fun open(type: String): UserProtocolActivity {
        UserProtocolActivity.start(RuntimeEnvironment.getApplication(), type)
        return Screens.open(UserProtocolActivity::class.java)
    }

    private fun loadedUrl(activity: UserProtocolActivity): String? {
        val web = activity.findViewById<LinearLayout>(R.id.user_protocol_linear_layout).getChildAt(0) as WebView
        return shadowOf(web).lastLoadedUrl
    }

    @Test
    fun pageTypeChoosesTheAgreementUrlAndTheHeader() {
        // the manifest makes this build international: "/" between base and type, English page
        val policy = open(BsConstants.URL_PRIVACY_POLICY)
        assertEquals("${BsConstants.PROTOCOL_BASE_URL}/${BsConstants.PROTOCOL_PRIVACY_POLICY}/?lan=en", loadedUrl(policy))
        // until the page reports its own title, the header names the agreement
        assertEquals(policy.getString(R.string.bsp_policy_title), policy.findViewById<TextView>(R.id.title_tx).text.toString())
        // any other type is the service agreement
        val agreement = open("other")
        assertEquals("${BsConstants.PROTOCOL_BASE_URL}/${BsConstants.PROTOCOL_SERVICE_AGREEMENT}/?lan=en", loadedUrl(agreement))
        assertEquals(agreement.getString(R.string.bsu_service_agreement_title), agreement.findViewById<TextView>(R.id.title_tx).text.toString())
    }

    @Test
    fun theCnBuildsPageIsServedWithTheTitleTheHeaderShows() {
        Screens.region(international = false)
        val backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, "ws://127.0.0.1:8481")
        try {
            val page = open(BsConstants.URL_PRIVACY_POLICY)
            val url = loadedUrl(page)!!
            assertEquals("${BsConstants.PROTOCOL_BASE_URL}/${BsConstants.PROTOCOL_PRIVACY_POLICY}/?lan=cn", url)
            val html = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                assertEquals(200, it.code())
                it.body()!!.string()
            }
            // the page's title, as its WebView hands it to the page's chrome client
            val web = page.findViewById<LinearLayout>(R.id.user_protocol_linear_layout).getChildAt(0) as WebView
            shadowOf(web).webChromeClient!!.onReceivedTitle(web, Regex("<title>(.*)</title>").find(html)!!.groupValues[1])
            assertEquals("Privacy policy", page.findViewById<TextView>(R.id.title_tx).text.toString())
        } finally {
            backend.close()
            Screens.reset()
        }
    }

    @Test
    fun backWithNoPageHistoryFinishes() {
        val activity = open(BsConstants.URL_PRIVACY_POLICY)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

package com.zalsator.blueshark.ui

import android.webkit.WebView
import android.widget.LinearLayout
import com.example.common.AppContext
import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The agreement pages the privacy popup links: the page type picks the URL, back closes the page. */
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
    fun pageTypeChoosesTheAgreementUrl() {
        // the manifest makes this build international: "/" between base and type, English page
        assertEquals("${BsConstants.PROTOCOL_BASE_URL}/${BsConstants.PROTOCOL_PRIVACY_POLICY}/?lan=en",
            loadedUrl(open(BsConstants.URL_PRIVACY_POLICY)))
        // any other type is the service agreement
        assertEquals("${BsConstants.PROTOCOL_BASE_URL}/${BsConstants.PROTOCOL_SERVICE_AGREEMENT}/?lan=en", loadedUrl(open("other")))
    }

    @Test
    fun backWithNoPageHistoryFinishes() {
        val activity = open(BsConstants.URL_PRIVACY_POLICY)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

package com.zalsator.blueshark.ui.home

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The web page screen shows what its callers send. */
@RunWith(RobolectricTestRunner::class)
class BaWebViewActivityTest {

    @Test
    fun theBindHelpPageShowsTheSentTitleAndUrlAndAnswersTheScreenThatAskedForIt() {
        // the bundle ArouterManager.navigateToBindHelp hands its route
        val bundle = Bundle().apply {
            putString(BsConstants.WEB_TITLE_KEY, "Bind help")
            putString(BsConstants.WEB_URL_KEY, "${BsConstants.HTTP_HOST}/web/bind")
            putInt(BsConstants.WEB_TYPE_KEY, 102)
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), BaWebViewActivity::class.java).putExtras(bundle)
        val page = Robolectric.buildActivity(BaWebViewActivity::class.java, intent).setup().get()
        assertEquals("Bind help", page.findViewById<TextView>(R.id.title_tx).text.toString())
        val web = page.findViewById<LinearLayout>(R.id.linearWebContent).getChildAt(0) as WebView
        assertEquals("${BsConstants.HTTP_HOST}/web/bind", shadowOf(web).lastLoadedUrl)

        page.onBackPressed()
        assertTrue(page.isFinishing)
        assertEquals(103, shadowOf(page).resultCode)
    }
}

package com.zalsator.blueshark.ui.home.user

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The help centre of the international build: its page, and the service's e-mail. */
@RunWith(RobolectricTestRunner::class)
class WebViewHelpActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun thePageIsTheEnglishHelpAndTheMailRowGivesTheServiceAddress() {
        // what the rows ask for (chat: storage and phone state; calling: the phone) is declared
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toList()
        assertTrue(requested.containsAll(listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        val help = Robolectric.buildActivity(WebViewHelpActivity::class.java).setup().get()
        val web = help.findViewById<LinearLayout>(R.id.linearWebContent).getChildAt(0) as WebView
        assertEquals(BsConstants.HELP_URL_INTERNATIONAL, shadowOf(web).lastLoadedUrl)

        help.findViewById<View>(R.id.viewHelpCenterEmail).performClick()
        // the notice comes after a short countdown
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val notice = shadowOf(app).latestPopupWindow.contentView
        assertEquals(getBsString(R.string.service_email), notice.findViewById<TextView>(R.id.double_title_tx).text.toString())
        assertEquals(getBsString(R.string.service_email_msg), notice.findViewById<TextView>(R.id.double_msg_tx).text.toString())
    }
}

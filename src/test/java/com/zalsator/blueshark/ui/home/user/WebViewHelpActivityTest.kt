/*
 * Reaches the help centre through the home drawer, settings and its help row, then checks the
 * loaded page and the contact rows for each region. In the default international setup, the page
 * is HELP_URL_INTERNATIONAL and the mail row opens a two-line popup with the service address
 * strings. The CN test first switches region, then expects HELP_URL_CN. It picks the first phone
 * number from a list popup, confirms the call prompt, checks the dial intent, and finally taps
 * online chat and reads the toast. Screens.reset runs after each test.
 */
package com.zalsator.blueshark.ui.home.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The help centre, from the home's drawer and the settings' help row: its page and its contact rows in each build. */
@RunWith(RobolectricTestRunner::class)
class WebViewHelpActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val standIns = BoundRider.StandIns()

    @After fun stop() = Screens.reset()

    private fun help(): WebViewHelpActivity {
        Screens.drawer(Screens.home(), R.id.my_settings_layout)
        Screens.tap(Screens.open(GeneralSettingsActivity::class.java), R.id.general_settings_help_btn)
        return Screens.open(WebViewHelpActivity::class.java)
    }

    /** The view [id] of the popup that shows it, once one does (the notices come after a short countdown). */
    private fun popup(id: Int): View {
        // popupView throws while no popup holds the view, so runCatching turns the lookup into a
        // poll. Once it succeeds, the view is fetched again to be returned.
        Screens.waitFor { runCatching { Screens.popupView(id) }.isSuccess }
        return Screens.popupView(id)
    }

    @Test
    fun thePageIsTheEnglishHelpAndTheMailRowGivesTheServiceAddress() {
        // what the rows ask for (chat: storage and phone state; calling: the phone) is declared
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toList()
        // This is a containment check on the manifest's requested permissions, so other declared
        // permissions do not affect it.
        assertTrue(requested.containsAll(listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        val help = help()
        val web = help.findViewById<LinearLayout>(R.id.linearWebContent).getChildAt(0) as WebView
        assertEquals(BsConstants.HELP_URL_INTERNATIONAL, shadowOf(web).lastLoadedUrl)

        // The popup comes after a short countdown, so its texts are read through popup(), which
        // waits for them.
        Screens.tap(help, R.id.viewHelpCenterEmail)
        assertEquals(getBsString(R.string.service_email), (popup(R.id.double_title_tx) as TextView).text.toString())
        assertEquals(getBsString(R.string.service_email_msg), (popup(R.id.double_msg_tx) as TextView).text.toString())
    }

    @Test
    fun theCnHelpCallsTheServiceNumberChosenAndSaysTheOnlineChatIsUnavailable() {
        // The region is switched before help() runs, so the page loads the CN URL.
        Screens.region(false)
        val help = help()
        val web = help.findViewById<LinearLayout>(R.id.linearWebContent).getChildAt(0) as WebView
        assertEquals(BsConstants.HELP_URL_CN, shadowOf(web).lastLoadedUrl)

        Screens.tap(help, R.id.viewHelpServicePhone)
        (popup(R.id.list_popu_recycler) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The prompt is is_call_phone formatted with the chosen number, and the same number must
        // appear in the tel: URI of the call.
        assertEquals(getBsString(R.string.is_call_phone, "000-00000000"), (popup(R.id.double_msg_tx) as TextView).text.toString())
        // Only the confirm button starts the call; nextStartedActivity then returns the oldest
        // launch not yet read from the application.
        popup(R.id.double_btn2_btn).performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:000-00000000", call.dataString)

        Screens.tap(help, R.id.viewHelpServiceOnline)
        // Screens.toast() reads the toast text shown after the online row is tapped.
        assertEquals("Online service unavailable: the chat service is not reachable", Screens.toast())
    }
}

/*
 * Walks a freshly registered rider with no vehicle from the home drawer into vehicle binding and
 * on to the search step, then taps that step's title button to open the web page screen. The test
 * then checks the title the page shows, the URL its WebView loaded, and that going back finishes
 * it with the result code the search step gets back. The account is created by a plain HTTP call
 * to the local backend on the rule's port before logging in.
 */
package com.zalsator.blueshark.ui.home

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.veltanix.demo.basis.trust.utils.Md5Utils
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.tool.config.getBindHelpURL
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.bindcar.BindVehicleActivity
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleGuideFragment
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleSearchFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The web page screen shows what its callers send. */
@RunWith(RobolectricTestRunner::class)
class BaWebViewActivityTest {
    @get:Rule val standIns = BoundRider.StandIns()

    /**
     * A step counts as shown only when a fragment of that class is in the manager and visible, so
     * a hidden fragment left behind does not match.
     */
    private fun BindVehicleActivity.shows(step: Class<*>) = supportFragmentManager.fragments.any { step.isInstance(it) && it.isVisible }

    @Test
    fun theBindHelpPageShowsTheSentTitleAndUrlAndAnswersTheScreenThatAskedForIt() {
        // a rider who signed up and bound no vehicle adds one from the drawer and asks for help on the search step
        OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${standIns.backend.port}/user/register?phone_num=13900000000&password=${Md5Utils.md5("rider123")}")
            .build()).execute().close()
        // Logs in with the phone and password just registered; the register request sent only the
        // MD5 of that password.
        Screens.logIn("13900000000", "rider123")
        // a phone with Bluetooth LE, switched on
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // Bluetooth LE support and an enabled adapter are both set before the add-vehicle flow
        // starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Screens.addVehicle(Screens.home())
        val bind = Screens.open(BindVehicleActivity::class.java)
        // The first vehicle type is chosen. The guide step has to be visible before its search
        // button is tapped, and the search step has to be visible before its title button is
        // tapped.
        Screens.row(bind.findViewById(R.id.recyclerViewVehicleChoose), 0).performClick()
        Screens.waitFor { bind.shows(BindVehicleGuideFragment::class.java) }
        bind.findViewById<View>(R.id.tvBindVehicleSearch).performClick()
        Screens.waitFor { bind.shows(BindVehicleSearchFragment::class.java) }
        Screens.tap(bind, R.id.title_submint_btn)

        val page = Screens.open(BaWebViewActivity::class.java)
        assertEquals(getBsString(R.string.vehicle_bind_help), page.findViewById<TextView>(R.id.title_tx).text.toString())
        // The WebView is read as the first child of linearWebContent, and its shadow's
        // lastLoadedUrl records the URL last passed to it.
        val web = page.findViewById<LinearLayout>(R.id.linearWebContent).getChildAt(0) as WebView
        assertEquals(getBindHelpURL(), shadowOf(web).lastLoadedUrl)
        page.onBackPressed()
        assertTrue(page.isFinishing)
        // The back press is expected to finish the page with this result code.
        assertEquals(103, shadowOf(page).resultCode)
    }
}

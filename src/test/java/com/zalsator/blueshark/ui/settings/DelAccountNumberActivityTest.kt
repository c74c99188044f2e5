/*
 * Runs the CN account-and-security flows against the backend over HTTP. Before each test, start
 * registers a new phone through /user/register and logs it in through the app. The password test
 * changes the password on CNEditPwdActivity, then logs in directly with the salt from /user/key.
 * The deletion test confirms the delete popup, reads the code the backend made for the phone and
 * types it. call sends each request with the app's token as it is at call time, so its reply
 * depends on who the app has logged in.
 */
package com.zalsator.blueshark.ui.settings

import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.ui.home.user.GeneralSettingsActivity
import com.zalsator.blueshark.ui.home.user.cn.CNEditPwdActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.blueshark.ui.settings.cn.CnSafetyActivity
import com.veltanix.demo.basis.trust.utils.Md5Utils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Account and security (CN): changing the password, and deleting the account with the code sent to the phone.
 * The app refuses to delete an account with a vehicle bound (the seeded rider owns two), so the rider here is one
 * who signed up (/user/register, the password as sign-up sends it) and bound none.
 */
@RunWith(RobolectricTestRunner::class)
class DelAccountNumberActivityTest {
    /**
     * international = false gives the CN build's screens. The backend is the one this rule holds.
     */
    @get:Rule val app = Screens.App(international = false)
    /**
     * A getter, so each read goes to the rule's current backend.
     */
    private val backend get() = app.backend

    /**
     * The phone registered in start. Every request and code lookup below uses it.
     */
    private val phone = "13900000000"

    /** The backend's reply to [path], asked with the app's token. */
    private fun call(path: String) = JSONObject(OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${backend.port}$path")
        .header("Authorization", "Bearer ${BsConstants.token}").build()).execute().body()!!.string())

    @Before fun start() {
        // Sign-up sends the Md5Utils hash of the password, while Screens.logIn types the plain
        // password.
        call("/user/register?phone_num=$phone&password=${Md5Utils.md5("rider123")}")
        Screens.logIn(phone, "rider123")
    }

    /** Account and security, from the drawer's settings. */
    private fun openSafety(): CnSafetyActivity {
        app.home(R.id.my_settings_layout)
        Screens.tap(Screens.open(GeneralSettingsActivity::class.java), R.id.general_settings_safety_btn)
        return Screens.open(CnSafetyActivity::class.java)
    }

    @Test
    fun riderChangesThePasswordOnlyWithTheRightOldOne() {
        Screens.tap(openSafety(), R.id.safety_pwd_layout)
        val page = Screens.open(CNEditPwdActivity::class.java)
        // Fills the old field and both new fields, using the same new password each time, then
        // submits. Only the old password decides the result.
        fun change(old: String) {
            Screens.type(page, R.id.old_pwd_tv, old)
            Screens.type(page, R.id.pwd_1_tv, "newpass1")
            Screens.type(page, R.id.pwd_2_tv, "newpass1")
            Screens.tap(page, R.id.pwd_submint_btn)
        }
        change("rider124")
        // A wrong old password leaves the page open and shows this toast. The right one then
        // finishes the page.
        Screens.waitFor { Screens.toast() == "The old password is wrong" }
        change("rider123")
        Screens.waitFor { page.isFinishing }
        // The salt comes from the backend and goes, with the new password, into the app's own
        // encryptPassword. The login therefore checks the password the app saved.
        val salt = call("/user/key?phone_num=$phone").getJSONObject("data").getString("salt")
        assertEquals("00", call("/user/login?phone_num=$phone&password=${BsConfigFacade.createHelper().encryptPassword(salt, "newpass1")}").getString("state"))
    }

    @Test
    fun riderDeletesTheirAccountWithTheCodeSentToTheirPhone() {
        val safety = openSafety()
        Screens.tap(safety, R.id.safety_del_layout)
        Screens.tap(Screens.open(DelAccountNumberActivity::class.java), R.id.del_account_number_submint_btn)
        // The first button of the confirm popup. Its text is checked before the tap to make sure
        // it is the delete button.
        val delete = Screens.popupView(R.id.double_btn1_btn) as TextView
        assertEquals("Delete", delete.text.toString())
        delete.performClick()

        val code = Screens.open(SendVCodeActivity::class.java)
        // Waits until the backend has made a code for the phone, then types it. No tap follows, so
        // typing alone leads on to the home screen.
        Screens.waitFor { backend.accounts.lastCode(phone) != null }
        Screens.type(code, R.id.send_berification_code_ed, backend.accounts.lastCode(phone)!!)
        assertEquals(MainHomeActivity::class.java.name, Screens.next().component!!.className)
        // After deletion the app has emptied its token and dropped its stored user. The backend's
        // registered check on the phone then gives the expected state.
        assertEquals("", BsConstants.token)
        assertNull(authentication.getUser())
        assertEquals("00", call("/user/registered?phone_num=$phone").getString("state"))
    }
}

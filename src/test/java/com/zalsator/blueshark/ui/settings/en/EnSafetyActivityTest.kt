/*
 * Runs the international account-and-security screen for phone 13800000000, logged in with country
 * code 86. openSafety keeps the settings screen in a field so that reopenSafety can open account
 * and security again with the user as now stored. choose taps a row and an item of its list popup,
 * and enterWithTheCodeSentToIt reads the backend's last code for the new account. Results are
 * checked by calling the backend directly with get, which defaults to the app's token at call
 * time.
 */
package com.zalsator.blueshark.ui.settings.en

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.ui.home.user.EditPwdActivity
import com.zalsator.blueshark.ui.home.user.GeneralSettingsActivity
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity
import com.zalsator.blueshark.ui.loging.LoginVCodeActivity
import com.zalsator.blueshark.ui.settings.account.ChangeAccountPhoneOrEmailActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Account and security (international): the password, the phone number and the email of the logged-in rider. */
@RunWith(RobolectricTestRunner::class)
class EnSafetyActivityTest {
    @get:Rule val app = Screens.App(international = true)
    private val backend get() = app.backend

    @Before fun start() {
        // The country code is set before the login so the login runs with it.
        appConfig.setCountryCode("86", "CN")
        Screens.logIn("13800000000", "rider123")
    }

    /**
     * The default token is read when get is called, so it follows the app's current token;
     * BsConstants.token must not be null then.
     */
    private fun get(path: String, token: String = BsConstants.token!!): JSONObject = JSONObject(OkHttpClient().newCall(Request.Builder()
        .url("http://127.0.0.1:${backend.port}$path").header("Authorization", "Bearer $token").build()).execute().body()!!.string())

    /** The rider as the backend's /user/info has them now. */
    private fun rider(): JSONObject = get("/user/info").getJSONObject("data").getJSONObject("user")

    /** The app from its start: the drawer's settings row, then account and security. */
    private fun openSafety(): EnSafetyActivity {
        app.home(R.id.my_settings_layout)
        // Stored for reopenSafety, which must not run before openSafety has set this field.
        settings = Screens.open(GeneralSettingsActivity::class.java)
        return reopenSafety()
    }

    private lateinit var settings: GeneralSettingsActivity

    /** Account and security opened again from the settings, with the user as stored now. */
    private fun reopenSafety(): EnSafetyActivity {
        Screens.tap(settings, R.id.general_settings_safety_btn)
        return Screens.open(EnSafetyActivity::class.java)
    }

    /** Taps the row [row] of account and security and the item at [position] of the popup it shows. */
    private fun choose(safety: EnSafetyActivity, row: Int, position: Int) {
        // The popup's items are taken by adapter position, so position picks the action.
        Screens.tap(safety, row)
        (Screens.popupView(R.id.list_layout_recycler) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun changePassword(page: EditPwdActivity, old: String, new: String) {
        Screens.type(page, R.id.old_pwd_tv, old)
        Screens.type(page, R.id.pwd_1_tv, new)
        Screens.type(page, R.id.pwd_2_tv, new)
        Screens.tap(page, R.id.pwd_submint_btn)
    }

    /** On the change-account screen the app opened: [account], a code sent to it, the code typed, confirmed. */
    private fun enterWithTheCodeSentToIt(account: String) = Screens.open(ChangeAccountPhoneOrEmailActivity::class.java).also {
        // The code typed is the backend's record for the account. The change screen is returned so
        // callers can wait on it finishing.
        Screens.type(it, R.id.change_account_user_ed, account)
        Screens.tap(it, R.id.send_vc_code_btn)
        Screens.waitFor { backend.accounts.lastCode(account) != null }
        Screens.type(it, R.id.change_account_vc_ed, backend.accounts.lastCode(account)!!)
        Screens.tap(it, R.id.change_account_submint_btn)
    }

    @Test
    fun riderChangesThePasswordOnlyWithTheRightOldOneAndAnExpiredTokenReturnsToLogin() {
        val safety = openSafety()
        Screens.tap(safety, R.id.safety_pwd_layout)
        val page = Screens.open(EditPwdActivity::class.java)
        changePassword(page, "rider124", "newpass1")
        Screens.waitFor { Screens.toast() == "The old password is wrong" }
        changePassword(page, "rider123", "newpass1")
        Screens.waitFor { page.isFinishing }
        // The salt is given here instead of being fetched from /user/key, so it must match the
        // backend's salt for this rider.
        val salted = BsConfigFacade.createHelper().encryptPassword("b7e1c2", "newpass1")
        assertEquals("00", get("/user/login?phone_num=13800000000&password=$salted").getString("state"))

        Screens.tap(safety, R.id.safety_pwd_layout)
        val again = Screens.open(EditPwdActivity::class.java)
        get("/user/logout")
        changePassword(again, "newpass1", "newpass2")
        assertEquals(LoginInternationalActivity::class.java.name, Screens.next().component!!.className)
        assertEquals("", BsConstants.token)
    }

    @Test
    fun riderChangesTheirPhoneNumberWithTheCodeSentToTheNewOne() {
        choose(openSafety(), R.id.safety_phone_layout, 0)
        // The new number gets the code. Afterwards account and security opens again, and the old
        // number's registered check gives the expected state.
        enterWithTheCodeSentToIt("13900000001")
        assertEquals(EnSafetyActivity::class.java.name, Screens.next().component!!.className)
        assertEquals("13900000001", rider().getString("phone_num"))
        assertEquals("00", get("/user/registered?phone_num=13800000000").getString("state"))
    }

    @Test
    fun riderUnbindsTheirEmailAndBindsAnotherWithTheCodesSentToThem() {
        // Item 1 of the email row unbinds: a code goes to the current email, and typing it
        // finishes the code screen.
        choose(openSafety(), R.id.safety_email_layout, 1)
        val code = Screens.open(LoginVCodeActivity::class.java)
        Screens.waitFor { backend.accounts.lastCode("rider@example.com") != null }
        Screens.type(code, R.id.input_v_code_ed, backend.accounts.lastCode("rider@example.com")!!)
        Screens.waitFor { code.isFinishing }
        // The email is gone while the phone number stays.
        assertFalse(rider().has("email"))
        assertTrue(rider().has("phone_num"))

        // Item 0 binds. The screen is reopened because the old one shows the email as it was.
        choose(reopenSafety(), R.id.safety_email_layout, 0)
        val bind = enterWithTheCodeSentToIt("rider2@example.com")
        Screens.waitFor { bind.isFinishing }
        assertEquals("rider2@example.com", rider().getString("email"))
    }
}

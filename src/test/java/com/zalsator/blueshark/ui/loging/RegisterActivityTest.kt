package com.zalsator.blueshark.ui.loging

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.USER_KEY
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.ui.main.MainHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The international login screen's ways in: sign up (code, then password) and log in; log in with a code; the dialling code. */
@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @get:Rule val app = Screens.App(international = true)
    private val backend get() = app.backend

    @Before fun start() = appConfig.setCountryCode("44", "GB")

    /** Types the code last sent to [account] on the code page the app opened. */
    private fun enterTheCodeSentTo(account: String) {
        val page = Screens.open(LoginVCodeActivity::class.java)
        Screens.waitFor { backend.accounts.lastCode(account) != null }
        Screens.type(page, R.id.input_v_code_ed, backend.accounts.lastCode(account)!!)
    }

    /** The app from its start, the drawer's guest row tapped: the login screen it opens. */
    private fun openLogin(): LoginInternationalActivity {
        app.home(R.id.my_user_layout)
        return Screens.open(LoginInternationalActivity::class.java)
    }

    /**
     * Returns the home intent so that a caller can build the home from it, as the signup test
     * does.
     */
    private fun assertHome(userId: Int): Intent = Screens.next().also {
        assertEquals(MainHomeActivity::class.java.name, it.component!!.className)
        assertTrue(BsConstants.token!!.startsWith("t$userId-"))
    }

    @Test
    fun newRiderSignsUpWithAnEmailThenLogsInWithIt() {
        Screens.tap(openLogin(), R.id.title_submint_btn)
        val register = Screens.open(RegisterActivity::class.java)
        // Switches signup from phone to e-mail before the address is typed.
        Screens.tap(register, R.id.regiser_change_login_type_btn)
        Screens.type(register, R.id.register_phone_layout, "new@example.com")
        Screens.tap(register, R.id.register_submint_btn)
        enterTheCodeSentTo("new@example.com")
        val password = Screens.open(SetPwdActivity::class.java)
        Screens.type(password, R.id.pwd_1_tv, "secret1")
        Screens.type(password, R.id.pwd_2_tv, "secret1")
        Screens.tap(password, R.id.pwd_submint_btn)

        // Setting the password starts the login screen again, carrying the new account under
        // USER_KEY.
        val back = Screens.next()
        assertEquals("new@example.com", back.getStringExtra(USER_KEY))
        // The login is built from that intent, as the system would start it, so it sees the extra.
        val login = Robolectric.buildActivity(LoginInternationalActivity::class.java, back).setup().get()
        login.findViewById<TabLayout>(R.id.login_type_tv).getTabAt(1)!!.select()
        Screens.type(login, R.id.bs_edit_text_user, "new@example.com")
        Screens.type(login, R.id.bs_edit_text_pwd, "secret1")
        Screens.tap(login, R.id.fragment_login_submint_btn)
        // no name and no phone: the drawer names the rider by their e-mail
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, assertHome(3)).setup().get()
        Screens.waitFor { home.findViewById<TextView>(R.id.my_user_name_tv).text.toString() == "new@example.com" }
    }

    @Test
    fun riderLogsInWithTheCodeSentToTheirPhone() {
        ArouterManager.navigateToLogin()
        // The code-login button leads to RegisterActivity, which here serves the code login as
        // well as signup.
        Screens.tap(Screens.open(LoginInternationalActivity::class.java), R.id.v_code_login_btn)
        val register = Screens.open(RegisterActivity::class.java)
        Screens.type(register, R.id.register_phone_layout, "13800000000")
        Screens.tap(register, R.id.register_submint_btn)
        enterTheCodeSentTo("13800000000")
        // No password page follows: the code alone logs the seeded rider, user 2, in.
        assertHome(2)
    }

    /** Taps [button] on [host], confirms the region the picker offers (the phone's, US) and hands its result back. */
    private fun pickTheOfferedCode(host: Activity, button: Int) {
        Screens.tap(host, button)
        val picker = Screens.open(ChooseCountryActivity::class.java)
        Screens.tap(picker, R.id.recommend_layout)
        Screens.popupView(R.id.layout2).performClick()
        // receiveResult hands the picker's result code and intent to the host as onActivityResult
        // would, since Robolectric does not pass results between the two activities by itself.
        shadowOf(host).receiveResult(Intent(host, ChooseCountryActivity::class.java), shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun riderPicksADiallingCodeOnTheLoginAndSignUpScreens() {
        val login = openLogin()
        pickTheOfferedCode(login, R.id.bs_edit_user_area_tv)
        // The region offered is the phone's, US, so both fields show +1 even though GB is stored.
        assertEquals("+1", login.findViewById<TextView>(R.id.bs_edit_user_area_tv).text.toString())
        Screens.tap(login, R.id.title_submint_btn)
        val register = Screens.open(RegisterActivity::class.java)
        pickTheOfferedCode(register, R.id.register_country_phone_num)
        assertEquals("+1", register.findViewById<TextView>(R.id.register_country_phone_num).text.toString())
    }
}

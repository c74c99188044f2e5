package com.zalsator.blueshark.ui.loging

import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.loging.cn.LoginCnActivity
import com.zalsator.blueshark.ui.loging.cn.ReSetPwdPhoneCnActivity
import com.zalsator.blueshark.ui.loging.en.ReSetPwdPhoneActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A forgotten password reset with the code sent to the account (CN and international screens), then a login with the new one. */
@RunWith(RobolectricTestRunner::class)
class ReSetPwdActivityTest {
    @get:Rule val app = Screens.App(international = true)
    /**
     * A getter, so each use reads the backend of the rule's current run.
     */
    private val backend get() = app.backend

    @Before fun start() = appConfig.setCountryCode("86", "CN")

    /** The code page the account screen opened, the code sent typed in, and the new password set twice. */
    private fun resetWithTheCodeSentTo(account: String, password: String) {
        val code = Screens.open(VCodeActivity::class.java)
        Screens.waitFor { backend.accounts.lastCode(account) != null }
        Screens.type(code, R.id.input_v_code_ed, backend.accounts.lastCode(account)!!)
        val reset = Screens.open(ReSetPwdActivity::class.java)
        Screens.type(reset, R.id.pwd_1_tv, password)
        Screens.type(reset, R.id.pwd_2_tv, password)
        Screens.tap(reset, R.id.pwd_submint_btn)
    }

    private fun assertHome() {
        assertEquals(MainHomeActivity::class.java.name, Screens.next().component!!.className)
        // Tokens begin with t, the user id and a dash, so t2- is the seeded rider, user 2, whether
        // reached by phone or by e-mail.
        assertTrue(BsConstants.token!!.startsWith("t2-"))
    }

    /** CN build: the forgotten-password screen from the login screen's help button, [phone] typed, next tapped. */
    private fun cnResetOf(phone: String): ReSetPwdPhoneCnActivity {
        // The region is switched before app.home, so the drawer's user row leads to
        // LoginCnActivity instead of the international login.
        Screens.region(international = false)
        app.home(R.id.my_user_layout)
        Screens.tap(Screens.open(LoginCnActivity::class.java), R.id.login_help_btn)
        val account = Screens.open(ReSetPwdPhoneCnActivity::class.java)
        Screens.type(account, R.id.cn_reset_phone_layout, phone)
        Screens.tap(account, R.id.cn_reset_next_btn)
        return account
    }

    @Test
    fun cnResetOfAPhoneNotRegisteredSaysSo() {
        val error = cnResetOf("13911110000").findViewById<TextView>(R.id.cn_reset_user_error_tv)
        Screens.waitFor { error.isShown }
        assertEquals(getBsString(R.string.no_user), error.text.toString())
    }

    @Test
    fun cnRiderResetsByPhoneFromTheLoginScreenThenLogsIn() {
        cnResetOf("13800000000")
        resetWithTheCodeSentTo("13800000000", "newpass1")

        val login = Screens.open(LoginCnActivity::class.java)
        login.findViewById<CheckBox>(R.id.checkBoxUserProtocol).isChecked = true
        // This button switches the CN login from code login to password login before the fields
        // are typed.
        Screens.tap(login, R.id.login_pwd_vc_btn)
        Screens.type(login, R.id.bs_edit_text_user, "13800000000")
        Screens.type(login, R.id.bs_edit_text_pwd, "newpass1")
        Screens.tap(login, R.id.cn_login_submint_btn)
        assertHome()
    }

    @Test
    fun riderResetsByEmailThenLogsIn() {
        // Opens the international reset screen directly, without passing through a login screen.
        ArouterManager.navigateToResetPwd()
        val account = Screens.open(ReSetPwdPhoneActivity::class.java)
        // Switches the account field from phone to e-mail before the address is typed.
        Screens.tap(account, R.id.change_type_btn)
        Screens.type(account, R.id.reset_phone_layout, "rider@example.com")
        Screens.tap(account, R.id.reset_next_btn)
        resetWithTheCodeSentTo("rider@example.com", "newpass2")

        val login = Screens.open(LoginInternationalActivity::class.java)
        // Tab 1 of the login type tabs is the e-mail login.
        login.findViewById<TabLayout>(R.id.login_type_tv).getTabAt(1)!!.select()
        Screens.type(login, R.id.bs_edit_text_user, "rider@example.com")
        Screens.type(login, R.id.bs_edit_text_pwd, "newpass2")
        Screens.tap(login, R.id.fragment_login_submint_btn)
        assertHome()
    }
}

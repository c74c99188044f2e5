package com.zalsator.blueshark.ui.settings

import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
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
 * Account and security (CN): the password screen it opens, and deleting the account with the code sent to the phone.
 * The app refuses to delete an account with a vehicle bound (the seeded rider owns two), so the rider here is one
 * who signed up (/user/register, the password as sign-up sends it) and bound none.
 */
@RunWith(RobolectricTestRunner::class)
class DelAccountNumberActivityTest {
    @get:Rule val app = Screens.App(international = false)
    private val backend get() = app.backend

    private val phone = "13900000000"

    @Before fun start() {
        OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${backend.port}/user/register?phone_num=$phone&password=${Md5Utils.md5("rider123")}").build()).execute().close()
        Screens.logIn(phone, "rider123")
    }

    @Test
    fun riderDeletesTheirAccountWithTheCodeSentToTheirPhone() {
        app.home(R.id.my_settings_layout)
        Screens.tap(Screens.open(GeneralSettingsActivity::class.java), R.id.general_settings_safety_btn)
        val safety = Screens.open(CnSafetyActivity::class.java)
        Screens.tap(safety, R.id.safety_pwd_layout)
        assertEquals(CNEditPwdActivity::class.java.name, Screens.next().component!!.className)
        Screens.tap(safety, R.id.safety_del_layout)
        Screens.tap(Screens.open(DelAccountNumberActivity::class.java), R.id.del_account_number_submint_btn)
        val delete = Screens.popupView(R.id.double_btn1_btn) as TextView
        assertEquals("Delete", delete.text.toString())
        delete.performClick()

        val code = Screens.open(SendVCodeActivity::class.java)
        Screens.waitFor { backend.accounts.lastCode(phone) != null }
        Screens.type(code, R.id.send_berification_code_ed, backend.accounts.lastCode(phone)!!)
        assertEquals(MainHomeActivity::class.java.name, Screens.next().component!!.className)
        assertEquals("", BsConstants.token)
        assertNull(authentication.getUser())
        val registered = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${backend.port}/user/registered?phone_num=$phone").build())
            .execute().body()!!.string()
        assertEquals("00", JSONObject(registered).getString("state"))
    }
}

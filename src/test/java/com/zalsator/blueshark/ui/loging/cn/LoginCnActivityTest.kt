package com.zalsator.blueshark.ui.loging.cn

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.ui.bindBike.RelatedActivity
import com.zalsator.blueshark.ui.bindcar.BindVehicleActivity
import com.zalsator.blueshark.ui.home.cars.CarsAdapter
import com.zalsator.blueshark.ui.loging.LoginVCodeActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.veltanix.demo.basis.trust.utils.Md5Utils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The CN login screen as the app opens it: password login, code login, and what a refused login shows. */
@RunWith(RobolectricTestRunner::class)
class LoginCnActivityTest {
    @get:Rule val app = Screens.App(international = false)
    private val backend get() = app.backend

    /** The app from its start, the drawer's guest row tapped: the login screen it opens, the protocol accepted. */
    private fun openLogin(): LoginCnActivity {
        app.home(R.id.my_user_layout)
        return Screens.open(LoginCnActivity::class.java).also { it.findViewById<CheckBox>(R.id.checkBoxUserProtocol).isChecked = true }
    }

    /** The session the login left (the token the backend answers the user's calls under) and the home it opens with the user's [vehicles]. */
    private fun assertLoggedIn(userId: Int, vehicles: List<String> = listOf("Blue Shark R1", "Blue Shark R2")): MainHomeActivity {
        val home = Screens.open(MainHomeActivity::class.java)
        assertTrue(home.intent.getBooleanExtra(BsConstants.MAIN_HOME_INTENT_FLAG, false))
        assertEquals(userId, authentication.getUser()!!.userId)
        assertTrue(BsConstants.token!!.startsWith("t$userId-"))
        val list = home.findViewById<RecyclerView>(R.id.my_cars_rv)
        Screens.waitFor { (list.adapter as CarsAdapter).items?.map { it.bike.bike_name }.orEmpty() == vehicles }
        return home
    }

    /** Logs in with a password in the screen's account mode; the screen stays open. */
    private fun passwordLogin(account: String, password: String) = openLogin().also { login ->
        Screens.tap(login, R.id.login_pwd_vc_btn)
        Screens.type(login, R.id.bs_edit_text_user, account)
        Screens.type(login, R.id.bs_edit_text_pwd, password)
        Screens.tap(login, R.id.cn_login_submint_btn)
    }

    @Test
    fun riderLogsInWithPhoneAndPasswordAndTheModeIsRemembered() {
        passwordLogin("13800000000", "rider123")
        assertLoggedIn(2)
        assertEquals(BsConstants.LOGIN_TYPE_PHONE_PWD, appConfig.loginType)
    }

    @Test
    fun riderLogsInWithTheCodeSentToTheirPhoneAfterAWrongOne() {
        // China chosen as the region on a phone set to the US: the code goes to the region's dialling code
        appConfig.setCountryCode("86", "CN")
        val login = openLogin()
        Screens.type(login, R.id.bs_edit_text_user, "13800000000")
        Screens.tap(login, R.id.cn_login_submint_btn)
        val code = Screens.open(LoginVCodeActivity::class.java)
        assertEquals("Code sent to +86 13800000000", code.findViewById<TextView>(R.id.v_code_phone).text.toString())
        Screens.waitFor { backend.accounts.lastCode("13800000000") != null }
        val sent = backend.accounts.lastCode("13800000000")
        Screens.type(code, R.id.input_v_code_ed, if (sent == "000000") "000001" else "000000")
        Screens.waitFor { Screens.toast() == "The verification code has expired" }
        assertEquals("", BsConstants.token)
        Screens.type(code, R.id.input_v_code_ed, sent)
        assertLoggedIn(2)
    }

    @Test
    fun aWrongPasswordOrAnUnregisteredPhoneLogsNoOneIn() {
        val login = passwordLogin("13800000000", "rider124")
        Screens.waitFor { Screens.toast() == "Wrong account or password" }
        Screens.type(login, R.id.bs_edit_text_user, "13900000000")
        Screens.tap(login, R.id.cn_login_submint_btn)
        Screens.waitFor { Screens.toast() == "账号未注册" }
        assertEquals("", BsConstants.token)
    }

    @Test
    fun theSignInServiceRefusesWeChatQqAndWeiboAndTheScreenSaysSo() {
        val login = openLogin()
        // the refusals as the sign-in library words them (WeChat: not installed)
        for ((button, refusal) in listOf(R.id.lg_wx_btn to "请先安装微信", R.id.lg_qq_btn to "qq", R.id.lg_wb_btn to "授权失败")) {
            ShadowToast.reset()
            Screens.tap(login, button)
            Screens.waitFor { Screens.toast()?.startsWith(refusal) == true }
        }
        assertEquals("", BsConstants.token)
    }

    @Test
    fun aRiderWithoutAPhoneBindsOneBeforeAddingAVehicle() {
        // a rider who signed up by email (no phone, no vehicle): the drawer's vehicle list holds the row that adds one
        OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${backend.port}/user/register?email=new@example.com&password=${Md5Utils.md5("rider123")}")
            .build()).execute().close()
        passwordLogin("new@example.com", "rider123")
        val home = assertLoggedIn(3, emptyList())
        Screens.addVehicle(home)
        val bind = Screens.open(RelatedActivity::class.java)
        Screens.type(bind, R.id.rlt_phone_layout, "13900000001")
        Screens.tap(bind, R.id.rlt_vc_btn)
        Screens.waitFor { backend.accounts.lastCode("13900000001") != null }
        Screens.type(bind, R.id.rlt_vc_layout, backend.accounts.lastCode("13900000001")!!)
        Screens.tap(bind, R.id.rlt_submint_btn)
        // with the phone bound, adding a vehicle goes on to binding it, not to a phone again
        assertEquals(BindVehicleActivity::class.java.name, Screens.next().component!!.className)
        assertEquals("13900000001", authentication.getUser()!!.userBean!!.phone_num)
    }
}

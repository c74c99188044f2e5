package com.zalsator.blueshark.ui.loging

import com.example.common.AppContext
import com.veltanix.demo.basis.trust.utils.TrustAnalysis
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_NOTHONG
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_SUCCESS
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.blueshark.bsconfig.tool.config.isOk
import com.zalsator.blueshark.bsconfig.tool.config.loginCheckUserIsRegister
import com.zalsator.blueshark.bsconfig.tool.config.userRegister
import com.zalsator.blueshark.mvp.module.bean.BsCheckUserRegisterBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsLoginBean
import com.zalsator.standin.BackendStandIn
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The password login's calls as the login screen makes them (RequestBuilder's maps, the password encrypted
 * with the salt), answered by the backend stand-in and read with the app's beans and code checks.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordLoginRepliesTest {
    private lateinit var backend: BackendStandIn
    private val helper = BsConfigFacade.createHelper()

    @Before fun start() {
        // Port 0 is passed rather than a fixed port; call reads the actual one back from
        // backend.port.
        backend = BackendStandIn(0, "ws://127.0.0.1:8481")
        AppContext.init(RuntimeEnvironment.getApplication())
        // Run before any reply in the test is judged by userRegister, isOk or
        // loginCheckUserIsRegister.
        initHttpCodeInfo()
    }

    @After fun stop() = backend.close()

    /**
     * Every value is sent with toString as a query parameter of a GET, and the token goes in a
     * Bearer Authorization header. With the default empty token, that header is "Bearer " with
     * nothing after it. The body string is then parsed into type by TrustAnalysis.
     */
    private fun <T> call(path: String, params: Map<String, Any>, type: Class<T>, token: String = ""): T {
        // HttpUrl.parse returns null for a malformed URL, and the !! turns that into an immediate
        // failure.
        val url = HttpUrl.parse("http://127.0.0.1:${backend.port}$path")!!.newBuilder()
        params.forEach { (k, v) -> url.addQueryParameter(k, v.toString()) }
        val body = OkHttpClient().newCall(Request.Builder().url(url.build()).header("Authorization", "Bearer $token").build())
            .execute().body()!!.string()
        return TrustAnalysis.resultTrustBean(body, type)
    }

    private fun login(account: String, password: String, type: Int): BsLoginBean {
        // A phone login checks a phone account; every other login type is checked as an e-mail
        // account.
        val accountType = if (type == BsConstants.LOGIN_TYPE_PHONE) BsConstants.ACCOUNT_TYPE_PHONE else BsConstants.ACCOUNT_TYPE_EMAIL
        val registered = call(BsConstants.URL_CHECK_USER_IS_REGISTER, helper.buildCheckParams(account, true, accountType, "86"), BsCheckUserRegisterBean::class.java)
        // For a known account, userRegister reports REQUEST_NOTHONG; an unknown one reports
        // REQUEST_SUCCESS, as the last test shows.
        assertEquals(REQUEST_NOTHONG, userRegister(registered.getState()).status)
        val salt = call(BsConstants.URL_GET_USER_PWD_KEY, helper.buildUserParams(accountType, account, "86"), BsGetUserKeyBean::class.java).getData()!!.salt!!
        val params = helper.buildLoginParams(account, password, true, type, "86")
        // The plain password the helper put in the map is replaced by its encryption under the
        // fetched salt, so the salt call must come first.
        params["password"] = helper.encryptPassword(salt, password)
        return call(BsConstants.URL_USER_LOGIN, params, BsLoginBean::class.java)
    }

    @Test
    fun riderLogsInByPhoneOrEmailAndTheTokenReadsTheirAccount() {
        val byPhone = login("13800000000", "rider123", BsConstants.LOGIN_TYPE_PHONE)
        assertEquals(REQUEST_SUCCESS, loginCheckUserIsRegister(byPhone.getState()).status)
        val user = call(BsConstants.URL_GET_USER_INFO, emptyMap(), BsGetUserInfoBean::class.java, byPhone.getData()!!.token!!)
        assertTrue(isOk(user.getState()).isSuccess)
        assertEquals("Rider", user.getData()!!.user!!.nick_name)
        // The same seeded rider logs in by e-mail too and is user 2 either way; the phone login's
        // token is what authorised the user-info call above.
        assertEquals(2, login("rider@example.com", "rider123", BsConstants.LOGIN_TYPE_EMAIL).getData()!!.user_id)
    }

    @Test
    fun newRiderSignsUpWithTheCodeSentThenLogsInAndAResetReplacesThePassword() {
        val email = "new@example.com"
        val type = BsConstants.SMS_TYPE_EMAIL
        assertTrue(isOk(call(BsConstants.URL_SEND_SMSV, helper.buildSendSmsParams(email, type, true, "44"), BsHttpBean::class.java).getState()).isSuccess)
        val code = backend.accounts.lastCode(email)
        // The code with an extra leading character must be refused before the right one is
        // accepted.
        assertFalse(isOk(call(BsConstants.URL_CHECK_SMSVC, helper.buildCheckSmsParams(email, type, "x$code", "44"), BsHttpBean::class.java).getState()).isSuccess)
        assertTrue(isOk(call(BsConstants.URL_CHECK_SMSVC, helper.buildCheckSmsParams(email, type, code, "44"), BsHttpBean::class.java).getState()).isSuccess)
        val register = helper.buildRegisterRequest(BsConstants.phoneRegisterKey, email, null, "secret1", "44")
        // The register map must not carry the plain password anywhere among its values.
        assertFalse(register.containsValue("secret1"))
        assertTrue(isOk(call(BsConstants.URL_USER_REGISTER, register, BsHttpBean::class.java).getState()).isSuccess)
        assertTrue(loginCheckUserIsRegister(login(email, "secret1", BsConstants.LOGIN_TYPE_EMAIL).getState()).isSuccess)

        // A reset fetches the salt with the check-code parameters and the reset login type, then
        // encrypts the new password under it as login does.
        val salt = call(BsConstants.URL_GET_USER_PWD_KEY, helper.buildCheckVcParams(email, true, BsConstants.LOGIN_TYPE_RESET_PWD, "44"), BsGetUserKeyBean::class.java).getData()!!.salt!!
        val reset = helper.buildResetPwdParams(BsConstants.LOGIN_TYPE_RESET_PWD, email, "secret2", "44")
        reset["password"] = helper.encryptPassword(salt, "secret2")
        assertTrue(isOk(call(BsConstants.URL_RESET_PWD, reset, BsHttpBean::class.java).getState()).isSuccess)
        // After the reset, the old password is refused and the new one is accepted.
        assertFalse(loginCheckUserIsRegister(login(email, "secret1", BsConstants.LOGIN_TYPE_EMAIL).getState()).isSuccess)
        assertTrue(loginCheckUserIsRegister(login(email, "secret2", BsConstants.LOGIN_TYPE_EMAIL).getState()).isSuccess)
    }

    @Test
    fun wrongPasswordIsRefusedAndAnUnknownAccountIsToldItIsNotRegistered() {
        assertFalse(loginCheckUserIsRegister(login("13800000000", "rider124", BsConstants.LOGIN_TYPE_PHONE).getState()).isSuccess)
        val unknown = call(BsConstants.URL_CHECK_USER_IS_REGISTER,
            helper.buildCheckParams("13900000000", true, BsConstants.ACCOUNT_TYPE_PHONE, "86"), BsCheckUserRegisterBean::class.java)
        assertEquals(REQUEST_SUCCESS, userRegister(unknown.getState()).status)
    }
}

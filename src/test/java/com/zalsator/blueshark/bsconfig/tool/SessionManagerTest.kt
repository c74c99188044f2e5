/*
 * Runs SessionManager against the app rule's local backend. A small view records the errors shown,
 * and BsConstants.token holds the session between calls. The reply test feeds codes to
 * checkResponse in turn and watches three things: the recorded errors, the token and the next
 * started screen. The logout test logs in over HTTP to get a real token, calls logout, then polls
 * the backend with that token.
 */
package com.zalsator.blueshark.bsconfig.tool

import android.content.Intent
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How a reply's state code is judged: success passes, a failure is shown, a token error ends the session unshown
 * and returns to login; logging out ends the session on the backend too.
 */
@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    @get:Rule val app = Screens.App(international = true)
    private val backend get() = app.backend

    /**
     * Keeps only showError messages, so errors counts exactly what would be shown; the other view
     * calls do nothing.
     */
    private class Screen : BaseView {
        val errors = mutableListOf<String>()
        override fun showError(message: String) { errors += message }
        override fun showMessage(message: String?) {}
        override fun showToast(message: String) {}
        override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}
        override fun hideWaitDialog() {}
        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    /**
     * Sends a GET to the backend on loopback with the token as a bearer header and parses the body
     * as JSON; a null body throws through !!.
     */
    private fun get(path: String, token: String = ""): JSONObject = JSONObject(OkHttpClient().newCall(Request.Builder()
        .url("http://127.0.0.1:${backend.port}$path").header("Authorization", "Bearer $token").build()).execute().body()!!.string())

    @Test
    fun aFailureIsShownWhileATokenErrorLogsOutWithoutAMessage() {
        val screen = Screen()
        BsConstants.token = "valid"
        assertTrue(SessionManager.checkResponse("00", "ok", screen))
        assertFalse(SessionManager.checkResponse("1104", "error", screen))
        assertEquals(listOf("Wrong account or password"), screen.errors)
        assertEquals("valid", BsConstants.token)

        // 1001 counts as a token error: errors stays at its single entry while the token is
        // cleared and the login screen is started.
        assertFalse(SessionManager.checkResponse("1001", "error", screen))
        assertEquals(1, screen.errors.size)
        assertEquals("", BsConstants.token)
        assertEquals(LoginInternationalActivity::class.java.name, Screens.next().component!!.className)
    }

    @Test
    fun loggingOutEndsTheSessionOnTheBackendAndReturnsToLogin() {
        val password = BsConfigFacade.createHelper().encryptPassword("b7e1c2", "rider123")
        val token = get("/user/login?phone_num=13800000000&password=$password").getJSONObject("data").getString("token")
        BsConstants.token = token
        SessionManager().logout()
        assertEquals("", BsConstants.token)
        assertEquals(LoginInternationalActivity::class.java.name, Screens.next().component!!.className)
        // Polled, since the backend side of logout need not be done when logout returns; the old
        // token must then get state 1000.
        Screens.waitFor { get("/user/info", token).getString("state") == "1000" }
    }
}

package com.zalsator.blueshark.bsconfig.tool

import android.content.Intent
import com.zalsator.blueshark.bsconfig.BsConstants
import com.veltanix.demo.basis.base.view.BaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a reply's state code is judged: success passes, a failure is shown, a token error ends the session unshown. */
@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private class Screen : BaseView {
        val errors = mutableListOf<String>()
        override fun showError(message: String) { errors += message }
        override fun showMessage(message: String?) {}
        override fun showToast(message: String) {}
        override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}
        override fun hideWaitDialog() {}
        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    @Test
    fun aFailureIsShownWhileATokenErrorLogsOutWithoutAMessage() {
        val screen = Screen()
        BsConstants.token = "valid"
        assertTrue(SessionManager.checkResponse("00", "ok", screen))
        assertFalse(SessionManager.checkResponse("1104", "error", screen))
        assertEquals(listOf("Wrong account or password"), screen.errors)
        assertEquals("valid", BsConstants.token)

        assertFalse(SessionManager.checkResponse("1001", "error", screen))
        assertEquals(1, screen.errors.size)
        assertEquals("", BsConstants.token)
    }
}

/*
 * Checks the core config helpers: the server code table built by initHttpCodeInfo, string
 * formatting, readable network error messages, the notification prompt, and the dial code taken
 * from the locale. setUp gives AppContext the application before initHttpCodeInfo runs.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import android.app.NotificationManager
import androidx.appcompat.app.AppCompatActivity
import com.example.common.AppContext
import com.veltanix.demo.basis.base.TrustApplication
import com.veltanix.demo.basis.trust.utils.HttpErrorUtils
import com.zalsator.blueshark.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.IOException
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class CoreConfigTest {
    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        initHttpCodeInfo()
    }

    @Test
    fun serverCodesMapToResultAndMessage() {
        // 00 is the success code checked here; 1104 fails with status REQUEST_ERROR and its own
        // message.
        isOk("00").let { assertTrue(it.isSuccess); assertEquals("Success", it.msgStr) }
        isOk("1104").let { assertFalse(it.isSuccess); assertEquals(REQUEST_ERROR, it.status); assertEquals("Wrong account or password", it.msgStr) }
        assertEquals("Your session has expired, please log in again", isOk("1001").msgStr)
        // a code the table lacks names itself
        assertEquals("Error code 7777", isOk("7777").msgStr)
    }

    @Test
    fun stringsFormatTheirArgumentsAndFailuresGetReadableMessages() {
        // Both forms, the function taking an id and the extension on the id, fill the format
        // argument, whether it is a number or text.
        assertEquals("Error code 42", getBsString(R.string.error_code, 42))
        assertEquals("Error code x", R.string.error_code.getBsString("x"))
        assertEquals("The server did not answer in time", HttpErrorUtils.getErrorMessage(SocketTimeoutException()))
        // A timeout gets a message of its own, while a plain IOException yields its own message
        // text.
        assertEquals("refused", HttpErrorUtils.getErrorMessage(IOException("refused")))
    }

    @Test
    fun notificationPromptShowsOnlyWhileNotificationsAreOff() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Notifications are on by default, so the first call opens no dialog; after they are
        // turned off, the same call shows one.
        isOpennotification(activity)
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        isOpennotification(activity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    @Config(qualifiers = "en-rGB")
    fun userCodeIsTheDialCodeOfThePhonesCountry() {
        // The GB region of the en-rGB qualifier maps to 44.
        assertEquals("44", getUserCode())
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    fun userCodeFallsBackToChinaForAnUnlistedCountry() {
        // The BR region of pt-rBR is not in the list, so the fallback 86 is returned.
        assertEquals("86", getUserCode())
    }
}

package com.veltanix.demo.basis.trust.utils.appcrash

import android.content.Intent
import android.os.Looper
import android.os.Process
import android.widget.TextView
import com.veltanix.demo.basis.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class ErrorDialogActivityTest {

    private fun crashScreen(): ErrorDialogActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ErrorDialogActivity::class.java)
            .putExtra("errorMsg", "boom")
        val activity = Robolectric.buildActivity(ErrorDialogActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun ErrorDialogActivity.dialogView(id: Int) =
        supportFragmentManager.fragments.single().requireView().findViewById<TextView>(id)

    @Test
    fun showsTheErrorAndCloseFinishes() {
        val activity = crashScreen()
        assertEquals("boom", activity.dialogView(R.id.tv_error_msg).text.toString())

        activity.dialogView(R.id.btn_finish).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aCrashShowsTheErrorDialogInPlaceOfTheAppAndRestartStartsItAgain() {
        val app = RuntimeEnvironment.getApplication()
        // the application's handler takes an uncaught exception
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val shown = shadowOf(app).nextStartedActivity
        assertEquals(ErrorDialogActivity::class.java.name, shown.component!!.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        val activity = Robolectric.buildActivity(ErrorDialogActivity::class.java, shown).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.dialogView(R.id.tv_error_msg).text.startsWith("java.lang.IllegalStateException: boom"))
        activity.dialogView(R.id.btn_restart_app).performClick()

        assertEquals("com.zalsator.blueshark.ui.loging.StartUpActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}

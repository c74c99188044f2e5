package com.veltanix.demo.basis.trust.utils.appcrash

import android.os.Looper
import android.os.Process
import android.widget.TextView
import com.veltanix.demo.basis.R
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.ui.loging.StartUpActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class ErrorDialogActivityTest {
    @get:Rule val standIns = BoundRider.StandIns()

    /** An exception no code catches, on a thread of the app, reaches the application's handler: the screen it opens. */
    private fun crashScreen(): ErrorDialogActivity {
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val activity = Screens.open(ErrorDialogActivity::class.java)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.dialogView(R.id.tv_error_msg).text.startsWith("java.lang.IllegalStateException: boom"))
        return activity
    }

    private fun ErrorDialogActivity.dialogView(id: Int) =
        supportFragmentManager.fragments.single().requireView().findViewById<TextView>(id)

    @Test
    fun showsTheErrorAndCloseFinishes() {
        val activity = crashScreen()
        activity.dialogView(R.id.btn_finish).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aCrashShowsTheErrorDialogInPlaceOfTheAppAndRestartStartsItAgain() {
        Screens.home()
        val activity = crashScreen()
        activity.dialogView(R.id.btn_restart_app).performClick()
        assertTrue(activity.isFinishing)
        Screens.open(StartUpActivity::class.java)
        Screens.open(MainHomeActivity::class.java)
    }
}

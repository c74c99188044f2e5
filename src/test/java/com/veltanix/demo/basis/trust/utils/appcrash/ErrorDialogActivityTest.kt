package com.veltanix.demo.basis.trust.utils.appcrash

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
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
    fun restartLaunchesTheAppAgainAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = ComponentName(app, "com.zalsator.blueshark.Launcher")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val activity = crashScreen()

        activity.dialogView(R.id.btn_restart_app).performClick()

        assertEquals(launcher, shadowOf(activity).nextStartedActivity.component)
        assertTrue(activity.isFinishing)
    }
}

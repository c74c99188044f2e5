package com.veltanix.demo.basis.updateapp

import android.os.Environment
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.IOException
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ApkUpdaterTest {

    @Test
    fun aFailedDownloadReachesTheListenerAsAnError() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val closedPort = ServerSocket(0).use { it.localPort }
        val errors = mutableListOf<Exception>()
        val listener = object : Progress {
            override fun errorDownLoad(t: Exception) { errors += t }
            override fun loadingDownLoad(maxLength: Int, progress: Int) {}
            override fun loadingSuccess(file: File) {}
        }

        ApkUpdater(RuntimeEnvironment.getApplication(), "https://127.0.0.1:$closedPort/app.apk", listener)
            .startDownload()
        val end = System.currentTimeMillis() + 5000
        while (errors.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(errors.single() is IOException)
    }
}

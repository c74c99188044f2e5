/*
 * Application base that keeps the application context in a static field for code that has no
 * context of its own. It also records the main-thread handler and thread id, and routes any
 * uncaught exception to an error activity before ending the process.
 */
package com.veltanix.demo.basis.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Process
import android.util.Log
import com.veltanix.demo.basis.trust.utils.TimeUtils
import com.veltanix.demo.basis.trust.utils.appcrash.ErrorDialogActivity

open class TrustApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        private var mainHandler: Handler? = null
        private var mainThreadId: Int = 0

        /**
         * Throws if read before onCreate has stored the context.
         */
        val context: Context
            get() = appContext!!
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        // onCreate runs on the main thread, so this Handler binds to the main looper.
        mainHandler = Handler()
        // Records the id of the thread running onCreate, which is the main thread.
        mainThreadId = Process.myTid()
        //app启动 初始化时间
        TimeUtils.getInstance(this)
        // A crash shows the error dialog (restart or close) in place of the process that ends.
        Thread.setDefaultUncaughtExceptionHandler { _, e ->
            startActivity(Intent(this, ErrorDialogActivity::class.java).putExtra("errorMsg", Log.getStackTraceString(e))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // The previous default handler is not called. The process ends right after the intent
            // is sent.
            Process.killProcess(Process.myPid())
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated processes and never on production devices, so
        // this cleanup is not a dependable shutdown path.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }
}

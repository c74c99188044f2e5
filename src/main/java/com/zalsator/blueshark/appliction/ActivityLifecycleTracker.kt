/*
 * Implements the activity lifecycle callbacks to track the current activity, keep references to
 * the last resumed main, wait-test and login screens, and count started activities. When that
 * count goes from 0 to 1 it reconnects the server controller with the logged-in user's token; when
 * it falls back to 0 it tells the controller the app is in the background. The stored screen
 * references are cleared together, and only when a MainHomeActivity is destroyed. One shared
 * tracker is created lazily by getInstance.
 */
package com.zalsator.blueshark.appliction

import android.annotation.SuppressLint
import android.app.Activity
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.ui.loging.cn.ThreeLoginActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.blueshark.ui.securitysettings.WaitTestNotifyActivity
import com.veltanix.demo.basis.trust.utils.FileLogger

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Assigned on both create and resume, so it holds whichever activity was most recently created
     * or resumed.
     */
    private var currentActivity: Activity? = null
    /**
     * Started but not yet stopped activities; when moving from screen A to screen B, B starts
     * (count 2) before A stops (count 1), so in-app navigation never reaches 0 and fires no
     * background event.
     */
    private var activityCount: Int = 0

    private var mainActivity: MainHomeActivity? = null
    private var waitTestActivity: WaitTestNotifyActivity? = null
    private var loginActivity: ThreeLoginActivity? = null
    private val tag = "BsActivityLifecycleCallbacks"


    /**
     * Does nothing if no wait-test screen was recorded or it is already finishing.
     */
    fun finishWaitTestActivity() {
        waitTestActivity?.let {
            if (!it.isFinishing) {
                it.finish()
            }
        }
    }

    fun getCurrentActivity(): Activity? {
        // Null while nothing is tracked.
        return currentActivity
    }

    fun getLoginActivity(): ThreeLoginActivity? {
        return loginActivity
    }


    fun getMainActivity(): MainHomeActivity? {
        return mainActivity
    }

    override fun onActivityDestroyed(activity: Activity?) {
        // Only the main screen's destruction clears these references; destroying a login or
        // wait-test screen on its own leaves its reference stored.
        if (activity is MainHomeActivity) {
            // Cleared only if it still points at this main screen, so a newer tracked screen is
            // kept.
            if (currentActivity === activity) currentActivity = null
            loginActivity = null
            mainActivity = null
            waitTestActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityResumed(activity: Activity?) {
        // Each resume also records the screen by type, overwriting any earlier screen of the same
        // type.
        currentActivity = activity
        when (activity) {
            is MainHomeActivity -> {
                mainActivity = activity
            }
            is WaitTestNotifyActivity -> {
                waitTestActivity = activity
            }
            is ThreeLoginActivity -> {
                loginActivity = activity
            }
        }
    }


    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity?) {
        // Decremented before the check so the stop of the last visible activity makes the count
        // exactly 0.
        activityCount--

        if (activityCount == 0) {
            onAppBackground()
        }
    }

    override fun onActivityStarted(activity: Activity?) {

        // Incremented before the check so only the first start after a count of 0 counts as
        // entering the foreground.
        activityCount++

        if (activityCount == 1) {
            onAppForeground()
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    private fun onAppBackground() {
        BsApplication.getServerController()?.onBackground()
        FileLogger.logDebugTagged(tag, "后台")
    }


    //应用进入前台
    private fun onAppForeground() {
        // Reconnects the server controller only for a logged-in user, only when BsConstants.skipForegroundReconnect is
        // false and a user exists.
        if (BsApplication.getAuthentication().userLoginStatus && !BsConstants.skipForegroundReconnect) {
            val user = BsApplication.getAuthentication().user
            user?.let {
                it.userToken?.let { token -> BsApplication.getServerController()?.onForeground(token) }
            }
        }
        FileLogger.logDebugTagged(tag, "前台")
        // Only when the tracked current activity is the main screen is an empty Intent passed to
        // its handleIntent.
        if (currentActivity is MainHomeActivity) {
            mainActivity?.handleIntent(Intent())
        }

    }

    /** The oldest and the newest screen still open (the app's screen stack), or null. */
    fun getFirstActivity(): Activity? = TrustMVPActivtiy.getActivityStack().firstOrNull()

    fun getLastActivity(): Activity? = TrustMVPActivtiy.getActivityStack().lastOrNull()

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var instance: ActivityLifecycleTracker? = null

        // Creates the tracker on the first call; the second null check inside the class lock keeps
        // two threads that both saw null from each creating one.
        fun getInstance(): ActivityLifecycleTracker? {
            if (instance == null) {
                synchronized(ActivityLifecycleTracker::class.java) {
                    if (instance == null) {
                        instance = ActivityLifecycleTracker()
                    }
                }
            }
            return instance
        }


    }
}

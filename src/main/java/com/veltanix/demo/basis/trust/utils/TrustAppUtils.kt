package com.veltanix.demo.basis.trust.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.veltanix.demo.basis.base.TrustApplication

/**
 * App-wide helpers: the application context and the app's system settings page.
 */
object TrustAppUtils {
    @JvmStatic
    fun getContext(): Context = TrustApplication.context

    /** Opens this app's details page in the system settings (permissions, notifications). */
    @JvmStatic
    fun openAppSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }
}

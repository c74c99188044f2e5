package com.zalsator.blueshark.bsconfig.tool.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.zalsator.blueshark.R
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.bsconfig.tool.ToastUtil

/**
 * 应用上下文、资源字符串/颜色、提示，供各界面直接调用（也可写作 `R.string.x.getBsString()`、`msg.showBsToast()`）。
 */
fun getContext(): Context = TrustApplication.context

val context: Context
    @JvmName("contextValue") get() = TrustApplication.context

/** The string [id], formatted with [args] when there are any. */
fun getBsString(@StringRes id: Int, vararg args: Any?): String =
    if (args.isEmpty()) getContext().getString(id) else getContext().getString(id, *args)

@JvmName("getBsStringOf")
fun Int.getBsString(vararg args: Any?): String = com.zalsator.blueshark.bsconfig.tool.config.getBsString(this, *args)

fun getBsColor(@ColorRes id: Int): Int = ContextCompat.getColor(getContext(), id)

@JvmName("getBsColorOf")
fun Int.getBsColor(): Int = getBsColor(this)

/** Shows [msg] in the app's toast; nothing for null. */
fun showBsToast(msg: String?) {
    if (msg != null) ToastUtil.getInstance().showCustomToast(getContext(), msg)
}

@JvmName("showBsToastOf")
fun String?.showBsToast() = showBsToast(this)

/** Shows the toast in a debug build only. */
fun String.showDebugToast() {
    if (appConfig.isDebug) showBsToast(this)
}

/** The international build (manifest meta-data `appIsInternational`). */
fun isInternational(): Boolean = com.veltanix.demo.basis.base.isInternational()

const val TAG_SS = "MainHome"

/** Intent extras: the alert type to show, the alert JSON a notification opens the home with. */
const val ALERT_KEY = "alert_type"
const val ALERT_NOTIFICATIION_KEY = "alert_notification"

/** Asks to switch notifications on (in the system settings) while they are off. */
fun isOpennotification(activity: Activity) {
    if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) return
    AlertDialog.Builder(activity)
        .setMessage(R.string.notification_off_tx)
        .setPositiveButton(R.string.go_settings_tx) { _, _ ->
            activity.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName))
        }
        .setNegativeButton(R.string.not_now, null)
        .show()
}

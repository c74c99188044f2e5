/*
 * Broadcast receiver that reacts when a package-added or package-replaced broadcast names this
 * app's own package. It then starts an activity in a new task using the custom action
 * "<package>.action_bs_main_activity". Events for other packages, and a null context or intent,
 * are ignored.
 */
package com.veltanix.demo.basis.updateapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * apk 升级广播监听
 */
class AutoOpenAppManger : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (null == intent || null == context) return

        // 安装apk的包名是什么
        val action = intent.action
        val packageName = context.packageName //当前包名
        val dataString = intent.data
        // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is the
        // package name.
        val packageStr = dataString?.schemeSpecificPart


        if ((action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED))
            && (packageStr.equals(packageName))) {
            // 拉起  启动页
            val launchIntent = Intent()
            launchIntent.action = "$packageName.action_bs_main_activity"
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(launchIntent)
        }
    }

    companion object
}

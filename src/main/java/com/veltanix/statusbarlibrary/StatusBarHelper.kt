/*
 * Lays an activity's content out under a transparent status bar; getInstance ignores its context
 * and builds a new helper on each call.
 */
package com.veltanix.statusbarlibrary

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * 沉浸式状态栏：内容铺到状态栏下，状态栏透明。
 */
class StatusBarHelper private constructor() {

    fun init(activity: Activity) {
        val window = activity.window
        // The window must draw the system bar backgrounds for statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = StatusBarHelper()
    }
}

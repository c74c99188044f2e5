package com.zalsator.blueshark.bsconfig.tool.view.progress.utils

import android.content.Context

/** dp to pixels for the screen's density, rounded to the nearest pixel. */
object DensityUtils {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

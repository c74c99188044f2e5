package com.zalsator.blueshark.bsconfig.tool.config

import android.content.Context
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
fun String.showBsToast() = showBsToast(this)

/** The international build (manifest meta-data `appIsInternational`). */
fun isInternational(): Boolean = com.veltanix.demo.basis.base.isInternational()

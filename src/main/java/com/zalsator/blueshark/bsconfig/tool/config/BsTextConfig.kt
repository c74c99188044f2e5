package com.zalsator.blueshark.bsconfig.tool.config

import android.text.Spanned
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import java.util.Locale

/** The string [id] formatted with [args], its html markup applied (also `R.string.x.setTextSpanneds(...)`). */
fun setTextSpanneds(@StringRes id: Int, vararg args: Any?): Spanned =
    HtmlCompat.fromHtml(getBsString(id, *args), HtmlCompat.FROM_HTML_MODE_LEGACY)

@JvmName("setTextSpannedsOf")
fun Int.setTextSpanneds(vararg args: Any?): Spanned = com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds(this, *args)

/** A text from the server (a model name, update notes) with its html markup applied. */
fun setTextString(text: String): Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** A duration in seconds as hours:minutes:seconds, e.g. 3725 -> "01:02:05". */
fun getHMS(seconds: Int): String =
    String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)

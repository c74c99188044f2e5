package com.zalsator.blueshark.bsconfig.tool.config

import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler

/** Shows the string's html with its <click> parts in [color], each reported to [listener] by its index. */
fun TextView.setHtmlSpanneds(@StringRes id: Int, @ColorRes color: Int, listener: SizeClickTagHandler.ClickListener) {
    text = Html.fromHtml(getBsString(id), Html.FROM_HTML_MODE_LEGACY, null, SizeClickTagHandler(getBsColor(color), listener))
    movementMethod = LinkMovementMethod.getInstance()
}

package com.zalsator.blueshark.bsconfig.tool.config

import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler

/** Shows the string's html with its <click> parts in [color], each reported to [listener] by its index. */
fun TextView.setHtmlSpanneds(@StringRes id: Int, @ColorRes color: Int, listener: SizeClickTagHandler.ClickListener) {
    text = HtmlCompat.fromHtml(getBsString(id), HtmlCompat.FROM_HTML_MODE_LEGACY, null, SizeClickTagHandler(getBsColor(color), listener))
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * The string [id] (formatted with [str] when given) as html, each `<img src="...">` drawn with the
 * drawable [callBack] gives for its source, [size] dp square.
 */
fun setHtmlSpanneds(@StringRes id: Int, str: String = "", size: Int = 20, callBack: HtmlSpannedsCallBack): Spanned {
    val px = (size * getContext().resources.displayMetrics.density).toInt()
    val imageGetter = Html.ImageGetter { source ->
        val res = callBack.callBack(source)
        if (res == 0) null else ContextCompat.getDrawable(getContext(), res)?.apply { setBounds(0, 0, px, px) }
    }
    return HtmlCompat.fromHtml(if (str.isEmpty()) getBsString(id) else getBsString(id, str), HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null)
}

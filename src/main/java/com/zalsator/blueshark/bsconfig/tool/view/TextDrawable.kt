package com.zalsator.blueshark.bsconfig.tool.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view with a drawable above its text, e.g. the area code picker or a loading label. */
class TextDrawable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setDrawableTop(resId: Int) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)
    }
}

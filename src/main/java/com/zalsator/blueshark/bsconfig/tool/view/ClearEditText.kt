package com.zalsator.blueshark.bsconfig.tool.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import com.zalsator.blueshark.R
import com.veltanix.demo.basis.trust.utils.ChineseLengthFilter

/**
 * An input with a clear icon at its end: the icon shows while the field has focus and text, and a
 * tap on it empties the field.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    private var watcher: TextWatcher? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                watcher?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateClearIcon()
                watcher?.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
                watcher?.afterTextChanged(s)
            }
        })
        setOnFocusChangeListener { _, _ -> updateClearIcon() }
    }

    /** The one watcher the screen listens with; a later call replaces it. */
    fun setTextWatcher(textWatcher: TextWatcher) {
        watcher = textWatcher
    }

    /** Limits the input to [maxNum] characters, a Chinese character counting as two. */
    fun setEditText(maxNum: Int) {
        filters = arrayOf(ChineseLengthFilter(maxNum))
    }

    private fun updateClearIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (show) R.drawable.del_ic else 0, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clear = compoundDrawables[2]
        if (clear != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - clear.intrinsicWidth
        ) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}

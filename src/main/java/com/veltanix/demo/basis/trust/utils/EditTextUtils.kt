package com.veltanix.demo.basis.trust.utils

import android.text.InputFilter
import android.widget.EditText

/**
 * 设置EditText的最大输入长度,中文的长度为2，字母数字的长度为1
 * @param ed edittext
 * @param maxLength 最大输入长度
 */
fun setLengthLimit(ed: EditText, maxLength: Int) {
    // Replaces any filters already set on the EditText, including an existing max-length filter.
    ed.filters = arrayOf<InputFilter>(ChineseLengthFilter(maxLength))
}

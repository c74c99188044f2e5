package com.veltanix.demo.basis.trust.utils

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Matcher
import java.util.regex.Pattern

//设置最大中文字符长度类，如果已经超过就禁止输入
class ChineseLengthFilter(private var maxLength: Int) : InputFilter {

    //中文的正则表达式
    private var chineseRegex = "[\\u4e00-\\u9fa5]"
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        //已有文本的字符实际长度
        val keptDest = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length).toString()
        // Weighted length of the text that survives the edit: dest without the span dstart..dend
        // being replaced, so replacing a selection frees its weight.
        val originalLength = keptDest.length + countChinese(keptDest)

        //输入文本的字符实际总长度
        val inputLenghth: Int = source.toString().length + countChinese(source.toString()) + originalLength
        //如果已经达到最大长度就禁止输入
        if (inputLenghth > maxLength) {
            if (originalLength < maxLength) {
                var limitLength = 0
                var count = 0


                //条件循环，中文字符长度每增加1长度就加2，直到等同于最大输入长度的值，即可结束循环，再用输入字总长度-剩余的输入长度时就是还可以输入的长度
                while (limitLength + originalLength < maxLength) {
                    count = count + 1
                    // Weight of the first count characters of source. Example: maxLength 10, kept
                    // "abc" (3), source "中文字中" (8, total 11). count 1..3 gives 2, 4, 6; count 4
                    // gives 8 and 3+8 exceeds 10, so count drops back to 3. The loop then ends
                    // because limitLength stays 8, and "中文字" is returned.
                    limitLength = (source.subSequence(0, count)).toString().length + countChinese((source.subSequence(0, count)).toString())
                    if (originalLength + limitLength > maxLength) {
                        // Stepping back while limitLength keeps the over-limit value ends the loop
                        // at the last prefix that fits. With kept weight 9 of 10 and source "中",
                        // count ends at 0.
                        count = count - 1
                    }
                }

                if (count == 0) {
                    return ""
                } else {
                    return source.subSequence(0, count).toString()
                }
            } else {
                // Kept text already fills maxLength, so the whole insertion is rejected.
                return ""
            }
        } else {
            return source
        }
    }

    //返回中文字符的个数
    private fun countChinese(s: String): Int {
        val p: Pattern = Pattern.compile(chineseRegex)
        val m: Matcher = p.matcher(s)
        var count = 0
        while (m.find()) {
            count++
        }
        return count
    }
}

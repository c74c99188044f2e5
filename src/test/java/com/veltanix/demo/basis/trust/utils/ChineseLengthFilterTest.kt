package com.veltanix.demo.basis.trust.utils

import android.text.InputFilter
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChineseLengthFilterTest {

    private fun limited(max: Int) = EditText(RuntimeEnvironment.getApplication()).also {
        it.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
        setLengthLimit(it, max) // replaces the filter set before
    }

    @Test
    fun hanziCountTwoAndInputIsCutToTheLongestPrefixThatFits() {
        val ed = limited(10)
        ed.append("abcdef")
        ed.append("中文字") // 6 + 6 > 10: only "中文" fits
        assertEquals("abcdef中文", ed.text.toString())
        ed.append("x")      // full
        assertEquals("abcdef中文", ed.text.toString())

        val one = limited(10)
        one.append("abcdefghi")
        one.append("中a")   // one unit left, a hanzi needs two
        assertEquals("abcdefghi", one.text.toString())

        // typing over a selection counts only the text that stays
        val full = limited(10)
        full.append("abcdefghij")
        full.text.replace(0, 10, "中文")
        assertEquals("中文", full.text.toString())
    }
}

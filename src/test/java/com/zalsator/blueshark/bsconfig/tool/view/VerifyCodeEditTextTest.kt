/*
 * Builds a code box whose vf_figures attribute is "4", records every code its listener reports as
 * complete, then sets a short text and an overlong one. It checks that completion is reported only
 * when the boxes are full, and that extra characters are cut off.
 */
package com.zalsator.blueshark.bsconfig.tool.view

import com.zalsator.blueshark.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The verification code box: as many characters as it has boxes, reported once complete. */
@RunWith(RobolectricTestRunner::class)
class VerifyCodeEditTextTest {

    @Test
    fun aPastedLongerCodeIsCutToTheBoxesAndReportedComplete() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.vf_figures, "4").build()
        val box = VerifyCodeEditText(RuntimeEnvironment.getApplication(), attrs)
        // This list receives a code each time onCodeComplete runs. Its length therefore shows how
        // many times completion was reported.
        val completed = mutableListOf<String>()
        box.onVerifyCodeChangedListener = object : VerifyCodeEditText.OnVerifyCodeChangedListener {
            override fun onCodeChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
            override fun onCodeComplete(text: CharSequence) {
                completed += text.toString()
            }
        }
        box.setText("12")
        // "12" fills two of the four boxes, so nothing is reported as complete.
        assertEquals(emptyList<String>(), completed)
        // Six characters set at once are cut to the first four. A single completion is reported,
        // for "1234".
        box.setText("123456")
        assertEquals("1234", box.text.toString())
        assertEquals(listOf("1234"), completed)
    }
}

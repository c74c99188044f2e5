package com.veltanix.choosecountrylibrary

import org.junit.Assert.assertEquals
import org.junit.Test

class PinyinUtilTest {

    @Test
    fun convertsHanziToTonelessPinyinAndInitialsKeepingOtherCharacters() {
        assertEquals("zhongguoA", PinyinUtil.toPinyin(" 中国A "))
        assertEquals("lv", PinyinUtil.toPinyin("绿"))
        assertEquals("zgCN", PinyinUtil.toPinyinInitials("中国 CN。"))
    }
}

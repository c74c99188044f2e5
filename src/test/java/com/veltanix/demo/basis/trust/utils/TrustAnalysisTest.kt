package com.veltanix.demo.basis.trust.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class TrustAnalysisTest {
    class StateBean(val state: String? = null, val data: List<Int>? = null)

    @Test
    fun parsesBeansAndListsButHandsStringsBackUnparsed() {
        val bean: StateBean = TrustAnalysis.resultTrustBean("{\"state\":\"00\",\"data\":[1,2]}", StateBean::class.java)
        assertEquals("00", bean.state)
        assertEquals(listOf(1, 2), bean.data)

        val list: List<Any> = TrustAnalysis.resultTrustBean("[\"a\",\"b\"]", List::class.java)
        assertEquals(listOf("a", "b"), list)

        assertEquals("{not json", TrustAnalysis.resultTrustBean<String>("{not json", String::class.java))
        assertEquals("{\"state\":\"01\"}", TrustAnalysis.resultString(StateBean("01")))
    }
}

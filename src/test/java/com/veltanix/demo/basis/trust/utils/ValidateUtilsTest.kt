package com.veltanix.demo.basis.trust.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ValidateUtilsTest {
    @Test
    fun emailNeedsNameAtDomainWithTopLevel() {
        assertEquals(listOf(true, true, false, false, false, false),
            listOf("rider@example.com", "a.b+c@mail.example.co", "rider@example", "@example.com", "rider example@x.com", null)
                .map { ValidateUtils.isEmail(it) })
    }

    @Test
    fun phoneIsDigitsOnlyWhileChinaMobileNeedsElevenDigitsFromOneThreeToNine() {
        assertEquals(listOf(true, true, false, false, false),
            listOf("7911123456", "13800138000", "+447911123456", "12345", "0791 112345").map { ValidateUtils.isPhone(it) })
        assertEquals(listOf(true, false, false, false),
            listOf("13800138000", "12800138000", "1380013800", "7911123456").map { ValidateUtils.isValidPhone(it) })
        assertEquals(listOf(true, true, false), listOf(null, "", " ").map { ValidateUtils.isEmpty(it) })
    }
}

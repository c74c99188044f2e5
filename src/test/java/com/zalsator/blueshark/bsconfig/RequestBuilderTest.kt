package com.zalsator.blueshark.bsconfig

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class RequestBuilderTest {
    private val builder = BsConfigFacade.createHelper()

    @Test
    fun thePasswordGoesOutAsTheSaltedDoubleMd5() {
        assertEquals("a2656262bb1d360ee80e2a7937722cb7", builder.encryptPassword("a9f3", "secret1"))
        assertFalse(builder.encryptPassword("a9f3", "secret1") == builder.encryptPassword("a9f4", "secret1"))
    }

    @Test
    fun theAccountIsSentUnderItsKindAndPreLoginRequestsAskForATemporaryToken() {
        assertEquals(hashMapOf<String, Any>("phone_num" to "13800000000", "country_code" to "86", "isUseTemporaryToken" to true),
            builder.buildUserParams(BsConstants.ACCOUNT_TYPE_PHONE, "13800000000", countryCode = "86"))
        assertEquals(hashMapOf<String, Any>("email" to "a@b.c", "country_code" to "1", "login_type" to BsConstants.LOGIN_TYPE_EMAIL),
            builder.buildLoginParams("a@b.c", "pw", false, BsConstants.LOGIN_TYPE_EMAIL, "1"))
        assertEquals(hashMapOf<String, Any>("email" to "a@b.c", "type" to BsConstants.SMS_TYPE_EMAIL, "vcode" to "1234", "isUseTemporaryToken" to true),
            builder.buildCheckSmsParams("a@b.c", BsConstants.SMS_TYPE_EMAIL, "1234", null))
    }
}

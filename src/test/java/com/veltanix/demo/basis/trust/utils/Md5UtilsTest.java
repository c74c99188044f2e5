package com.veltanix.demo.basis.trust.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilsTest {
    @Test
    public void hashesAsLowerCaseHexAndConcatenatesBeforeHashing() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        assertEquals(Md5Utils.md5("abk"), Md5Utils.md5Concat("a", "b", "k"));
    }
}

/*
 * Hashes strings with MD5 and renders the 16-byte digest as 32 lowercase hex characters; md5Concat
 * hashes the plain concatenation of its three arguments the same way.
 */
package com.veltanix.demo.basis.trust.utils;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * 获得16进制小写的MD5字符串
     */
    public static String md5(String dist) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            // When the MD5 algorithm is unavailable an empty string is returned instead of
            // throwing.
            return "";
        }

        char[] charArray = dist.toCharArray();

        byte[] byteArray = new byte[charArray.length];

        // Each char is cast to a byte, keeping its low 8 bits, so only chars up to U+00FF hash as
        // their own single-byte value; a null dist throws NullPointerException.
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = md5.digest(byteArray);//已经转化为了字节

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Bytes below 16 get a leading zero so every byte yields two digits, e.g. 0x0a gives
            // 0a rather than a.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static String md5Concat(String para1, String para2, String key) {
        // No separator is inserted, so ("ab", "c", k) and ("a", "bc", k) give the same hash, and a
        // null argument becomes the text null.
        String dist = para1 + para2 + key;

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] charArray = dist.toCharArray();

        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = md5.digest(byteArray);//已经转化为了字节

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}

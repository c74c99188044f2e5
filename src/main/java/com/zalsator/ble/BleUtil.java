/*
 * Static helpers for BLE code: a switchable debug log, prefixing a header byte to a packet, and
 * hex conversions for display and MAC formatting. The public static flags are shared mutable
 * switches, and only logEnabled is read here.
 */
package com.zalsator.ble;

import android.util.Log;

/**
 * 蓝牙工具类
 */
public class BleUtil {

    public static String tag = "DemoBle";
    public static boolean logEnabled = true;
    public static boolean sendEnabled = true;
    public static boolean receiveEnabled = true;
    public static boolean retryEnabled = true;

    public static void log(String msg) {
        if (logEnabled)
            Log.d(tag, msg);

    }


    /**
     * Returns a new array one longer than payload, with header at index 0 and payload shifted by
     * one; payload must not be null.
     */
    public static byte[] prependByte(byte header, byte[] payload) {
        byte[] data = new byte[payload.length + 1];
        data[0] = header;
        System.arraycopy(payload, 0, data, 1, payload.length);
        return data;
    }

    public static byte[] hexStringToBytes(String hex) {
        // An odd-length string drops its last character. If any pair is not hex, the raw string
        // bytes in the platform charset are returned instead; for example "0A1F" gives {0x0A,
        // 0x1F}.
        byte[] result = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < result.length; i++) {
                int hi = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                result[i] = (byte) hi;
            }
        } catch (NumberFormatException nfe) {
            return hex.getBytes();
        }
        return result;
    }

    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        buf.append('[');
        for (int i = 0; i < bytes.length; ++i) {
            // The separator goes in only after the opening bracket and a first byte, so {0x0A,
            // 0xFF} prints [0A, FF] and an empty array prints [].
            if (buf.length() > 1)
                buf.append(", ");
            buf.append(byteToHex(bytes[i]));
        }
        buf.append(']');
        return buf.toString();
    }

    public static String macToString(int manufacturerId, byte[] manufacturerSpecificData) {
        // Anything other than exactly four data bytes yields null.
        if (manufacturerSpecificData == null || manufacturerSpecificData.length != 4) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        // The low byte of the id comes first, then its second byte, then the four data bytes,
        // giving six pairs; for example id 0x1234 with {1,2,3,4} gives 34:12:01:02:03:04.
        buf.append(byteToHex((byte) manufacturerId)).append(':');
        buf.append(byteToHex((byte) (manufacturerId >> 8)));
        for (byte b : manufacturerSpecificData) {
            buf.append(':').append(byteToHex(b));
        }
        return buf.toString();
    }
}

/*
 * Reads the byte at index as an unsigned value from 0 to 255, or returns -1 when data is null.
 */
package com.zalsator.sharkbleclient.ota;

public class ByteReader {
    public static int readUnsigned(byte[] data, int index) {
        if (null == data) {
            return -1;
        }
        return data[index] & UNSIGNED_TYPE;
    }

    public static final int UNSIGNED_TYPE = 0xFF;
}

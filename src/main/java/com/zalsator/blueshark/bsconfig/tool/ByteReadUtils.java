/*
 * Reads a big-endian unsigned 16-bit value or an unsigned byte from a byte array at an index,
 * returning -1 when the array is null.
 */
package com.zalsator.blueshark.bsconfig.tool;

public class ByteReadUtils {

    public static int readUnsignedShort(byte[] bytes, int index) {
        if (bytes == null) {
            return -1;
        }
        return ((bytes[index] & 0xff) << 8) | (bytes[index + 1] & 0xff);
    }

    public static int readUnsignedByte(byte byts[], int offset) {
        if (byts == null) {
            return -1;
        }
        return byts[offset] & 0xff;
    }
}

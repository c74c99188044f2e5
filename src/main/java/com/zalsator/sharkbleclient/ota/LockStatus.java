/*
 * Decodes a status byte array into four unsigned fields read at offsets 0, 2, 3 and 8, and keeps
 * the raw array; toString joins the four fields.
 */
package com.zalsator.sharkbleclient.ota;

import androidx.annotation.NonNull;

public class LockStatus {
    private byte[] raw;
    private int lock;
    private int acc;
    private int run;
    private int power;

    /**
     * Arrays shorter than nine bytes throw on the read at offset 8; a null array gives -1 in every
     * field.
     */
    public LockStatus(byte[] status) {
        raw = status;
        lock = readUnsigned(status, 0);
        acc = readUnsigned(status, 2);
        run = readUnsigned(status, 3);
        power = readUnsigned(status, 8);
    }

    public static int readUnsigned(byte[] data, int index) {
        if (null == data) {
            return -1;
        }
        return data[index] & UNSIGNED_TYPE;
    }

    public static final int UNSIGNED_TYPE = 0xFF;


    @NonNull
    @Override
    public String toString() {
        return "lock:" + lock + "|acc: " + acc + "|run:"+run+"power:|"+power;
    }
}

/*
 * Classifies a status byte array by its length and decodes unsigned fields from it. Three bytes
 * give a basic frame, and four bytes give a progress frame with the progress at offset 3. Any
 * other length gives a full frame with a segment number at offset 3 and an error code at offset 4.
 * Offsets 0 to 2 are read for every type.
 */
package com.zalsator.sharkbleclient.ota;

import androidx.annotation.NonNull;

public class StatusFrame {

    private byte[] raw;
    private int type;
    private int progress;
    private int errorCode;
    private int seNum;
    private int key;
    private int parameter;
    private int two;

    /**
     * A null array throws at the length check; any length other than three or four must reach five
     * bytes, because offsets 3 and 4 are read.
     */
    public StatusFrame(byte[] status) {
        raw = status;
        if (status.length == 3) {
            type = TYPE_BASIC;
        } else if (status.length == 4) {
            type = TYPE_PROGRESS;
            progress = ByteReader.readUnsigned(status, 3);
        } else {
            type = TYPE_FULL;
            seNum = ByteReader.readUnsigned(status, 3);
            errorCode = ByteReader.readUnsigned(status, 4);
        }
        key = ByteReader.readUnsigned(status, 0);
        parameter = ByteReader.readUnsigned(status, 1);
        two = ByteReader.readUnsigned(status, 2);
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSeNum() {
        return seNum;
    }

    /** A failed (full) frame's detail: the segment the error was reported at, e.g. "@3". */
    public String getErrorDesc() {
        return type == TYPE_FULL ? "@" + seNum : "";
    }

    /**
     * Type codes stored in type and returned by getType.
     */
    public static int TYPE_BASIC = 0;
    public static int TYPE_FULL  = 1;
    public static int TYPE_PROGRESS = 2;

    @NonNull
    @Override
    public String toString() {
        return "status:" + type + "|progress:" + progress + "|errorCode:" + errorCode + "|parme:" + parameter + "|seNum:" + seNum + "|key:" + key + "|two:" + two;
    }
}

// Stands in for Umeng's analytics setup (com.umeng.commonsdk.UMConfigure): the served umsdk common AAR's classes
// carry no stack map frames, so the JVM refuses to load them. No analytics service here: setting it up sends
// nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context context, String key, String channelName) {
    }

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
    }
}

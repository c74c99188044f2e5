// Stands in for Umeng analytics' page tracking (com.umeng.analytics.MobclickAgent), whose served classes the JVM
// refuses to load (no stack map frames). No analytics service here: a screen's resume and pause are not reported.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

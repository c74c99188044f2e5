// Stands in for Umeng share (com.umeng.socialize.UMShareAPI), not served on Maven Central. Plain stand-in: the
// WeChat/QQ/Weibo sign-in services cannot be had here, so an authorization starts and then fails with
// action 0 (the platform's client is not installed, or the platform has no keys set); there is never an
// authorization to delete or a result to finish.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, 0, new IllegalStateException(PlatformConfig.configs.containsKey(platform)
                ? platform + " client is not installed" : platform + " has no app id set"));
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

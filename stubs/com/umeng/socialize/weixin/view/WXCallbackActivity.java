// Stands in for Umeng share's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity),
// not served on Maven Central. WeChat opens <package>.wxapi.WXEntryActivity with the result of a sign-in;
// no WeChat client exists here, so there is never a result to hand on and the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

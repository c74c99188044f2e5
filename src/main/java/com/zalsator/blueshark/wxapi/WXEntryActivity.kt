/*
 * Provides an empty subclass of the Umeng WeChat callback activity in this package.
 */
package com.zalsator.blueshark.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()

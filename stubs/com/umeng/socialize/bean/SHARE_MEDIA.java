// Stands in for Umeng share (com.umeng.socialize.bean.SHARE_MEDIA), not served on Maven Central: the platforms
// the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}

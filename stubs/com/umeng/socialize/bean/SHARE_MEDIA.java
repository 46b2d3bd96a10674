// Stand-in for Umeng social's SHARE_MEDIA (Umeng social is not served here): the sign-in
// platforms the project offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    QQ,
    WEIXIN
}

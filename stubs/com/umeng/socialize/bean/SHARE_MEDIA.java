/*
 * Stand-in for Umeng's social SDK enum com.umeng.socialize.bean.SHARE_MEDIA (the share targets),
 * which is not served. Only the constants the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE,
    WEIXIN,
    SINA,
    QZONE,
    TENCENT,
    QQ
}

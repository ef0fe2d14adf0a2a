package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's SHARE_MEDIA (the share and sign-in platforms), with the platforms the app
 * calls. Moments go through the WeChat app, Qzone through the QQ app.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    QQ,
    WEIXIN_CIRCLE,
    QZONE
}

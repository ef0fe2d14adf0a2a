package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's SHARE_MEDIA (the share and sign-in platforms), with the platforms the app
 * calls.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    QQ
}

// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms the app lists.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}

/* Stand-in for the UMeng share platforms (not served; vendor cloud and other apps). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA, BYTEDANCE, BYTEDANCE_FRIENDS, FACEBOOK, TWITTER, INSTAGRAM, LINKEDIN
}

// Stand-in for the share/sign-in SDK: the platforms the app shares to or signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, WEIXIN_FAVORITE
}

// Stand-in for Umeng share's SHARE_MEDIA: the platforms a post can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}

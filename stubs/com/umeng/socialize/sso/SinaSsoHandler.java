// Stand-in for Umeng share's SinaSsoHandler: Sina Weibo login.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.SINA;
	}
}

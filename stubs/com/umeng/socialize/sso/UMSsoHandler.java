// Stand-in for Umeng share's UMSsoHandler: the login handler of one platform.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	public abstract SHARE_MEDIA getPlatform();

	/** Registers with the SDK-wide config, replacing the platform's earlier handler. */
	public void addToSocialSDK() {
		SocializeConfig.getSocialConfig().setSsoHandler(this);
	}
}

// Stand-in for Umeng share's SocializeConfig: the platforms offered in the share panel and the
// login (SSO) handlers, one per platform. getSocialConfig() is the SDK-wide one that
// UMSsoHandler.addToSocialSDK registers with.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private static final SocializeConfig social = new SocializeConfig();

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private final Map<SHARE_MEDIA, UMSsoHandler> ssoHandlers = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

	public static SocializeConfig getSocialConfig() {
		return social;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms.clear();
		this.platforms.addAll(Arrays.asList(platforms));
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getPlatform(), handler);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

}

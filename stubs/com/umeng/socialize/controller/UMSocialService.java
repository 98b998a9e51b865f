// Stand-in for Umeng share's UMSocialService. Nothing is posted: it keeps the share text, the
// content for each platform and whether the share panel was opened.
package com.umeng.socialize.controller;

import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private String shareContent;
	private int shareOpens;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** Each platform's content is kept beside the others'. */
	public void setShareMedia(BaseShareContent content) {
		shareMedia.put(content.getTargetPlatform(), content);
	}

	/**
	 * Only counts the call and ignores both arguments, where the real SDK opens its share panel.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		shareOpens++;
	}

	public String getShareContent() {
		return shareContent;
	}

	public Map<SHARE_MEDIA, BaseShareContent> getShareMedia() {
		return shareMedia;
	}

	/** How often the share panel was opened. */
	public int getShareOpens() {
		return shareOpens;
	}
}

// Stand-in for the share/sign-in SDK: callback of a sign-in (authorize or profile) request.
package com.umeng.socialize;

import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMAuthListener {
	/** action value reported by UMShareAPI.doOauthVerify. */
	int ACTION_AUTHORIZE = 0;
	/** action value reported by UMShareAPI.getPlatformInfo. */
	int ACTION_GET_PROFILE = 2;

	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}

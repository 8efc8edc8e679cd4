// Stand-in for the share/sign-in SDK: no sign-in service is contacted. doOauthVerify answers
// onComplete(platform, ACTION_AUTHORIZE, {uid, access_token}) and getPlatformInfo answers
// onComplete(platform, ACTION_GET_PROFILE, profile) with a fixed profile per platform, under the
// keys each platform's profile uses (QQ: openid/screen_name/profile_image_url; WEIXIN:
// unionid/nickname/headimgurl; SINA: last key "result" holding a JSON user object). Platforms
// that offer no sign-in get onError. Every answer is posted on the main looper.
package com.umeng.socialize;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

public class UMShareAPI {
	private static UMShareAPI instance;
	private final Handler main = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new LinkedHashMap<String, String>();
		if (usid(platform) != null) {
			data.put("uid", usid(platform));
			data.put("access_token", "standin-token-" + platform.name().toLowerCase());
		}
		answer(platform, UMAuthListener.ACTION_AUTHORIZE, data, listener);
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		String usid = usid(platform);
		if (platform == SHARE_MEDIA.QQ) {
			data.put("openid", usid);
			data.put("screen_name", "QQ用户");
			data.put("profile_image_url", "");
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			data.put("unionid", usid);
			data.put("nickname", "微信用户");
			data.put("headimgurl", "");
		} else if (platform == SHARE_MEDIA.SINA) {
			data.put("uid", usid);
			try {
				data.put("result", new JSONObject().put("idstr", usid).put("screen_name", "微博用户")
						.put("profile_image_url", "").toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		answer(platform, UMAuthListener.ACTION_GET_PROFILE, data, listener);
	}

	/** The stand-in answers at once, so no flow waits for an activity result. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("UMShareAPI", "onActivityResult " + requestCode + "/" + resultCode + ": nothing pending");
	}

	private static String usid(SHARE_MEDIA platform) {
		switch (platform) {
		case QQ:
			return "qq-standin-user";
		case WEIXIN:
			return "weixin-standin-user";
		case SINA:
			return "sina-standin-user";
		default:
			return null;
		}
	}

	private void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
			final UMAuthListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (data.isEmpty()) {
					listener.onError(platform, action,
							new UnsupportedOperationException(platform + " offers no sign-in"));
				} else {
					listener.onComplete(platform, action, data);
				}
			}
		});
	}
}

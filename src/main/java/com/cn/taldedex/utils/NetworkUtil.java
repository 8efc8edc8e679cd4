/*
 * Each getInstance call returns a new object holding the context, and the ConnectivityManager is
 * fetched again on every checkConnection call.
 */
package com.cn.taldedex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测。getInstance 可在页面初始化之前调用，使用时才取系统服务。
 */
public class NetworkUtil {
	private final Context context;

	private NetworkUtil(Context context) {
		this.context = context;
	}

	public static NetworkUtil getInstance(Context context) {
		return new NetworkUtil(context);
	}

	/** 是否有可用的网络连接 */
	public boolean checkConnection() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the result is null, which counts as offline.
		return info != null && info.isConnected();
	}
}

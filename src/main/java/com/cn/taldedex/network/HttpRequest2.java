package com.cn.taldedex.network;

import android.content.Context;

import java.util.Map;

/**
 * 合并本地收藏的请求（LoginActivity 的 request2）
 */
public class HttpRequest2 extends HttpRequest {

	public HttpRequest2(Context context, HttpCallback callback, String url, String method,
			Map<String, String> params, String tag) {
		super(context, callback, url, method, params, tag);
	}
}

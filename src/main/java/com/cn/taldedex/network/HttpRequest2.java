/*
 * Behaves exactly like HttpRequest; it only passes its constructor arguments through.
 */
package com.cn.taldedex.network;

import java.util.Map;

/**
 * 合并本地收藏的请求（LoginActivity 的 request2）
 */
public class HttpRequest2 extends HttpRequest {

	public HttpRequest2(HttpCallback callback, String url, String method,
			Map<String, String> params, String tag) {
		super(callback, url, method, params, tag);
	}
}

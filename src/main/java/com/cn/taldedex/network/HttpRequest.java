/*
 * Runs one HTTP call per object: start() reports onStartRequest on the caller's thread, then a new
 * thread runs execute(). execute() builds the URL or a form body from params, adds the saved token
 * as a JWT Authorization header, and reads the reply. The outcome goes back through the static
 * main-thread Handler, so onScokedTimeOut and onFinish run on the main looper. The tag given to
 * the constructor comes back as onFinish's third argument. An exception thrown inside the request
 * still ends in one onFinish call.
 */
package com.cn.taldedex.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次HTTP请求：在后台线程访问接口，在主线程回调 HttpCallback。
 * 回调的第三个参数是发起请求时给的标记（threadName）。
 */
public class HttpRequest {
	private static final int TIMEOUT = 15000;
	/**
	 * Shared by all requests and bound to the main looper, so replies reach the UI thread
	 * whichever thread finished the request.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final HttpCallback callback;
	private final String url;
	private final String method;
	private final Map<String, String> params;
	private final String tag;
	private boolean debug;

	public HttpRequest(HttpCallback callback, String url, String method,
			Map<String, String> params, String tag) {
		this.callback = callback;
		this.url = url;
		this.method = method;
		// A null map becomes empty, so encode returns "" and neither a query string nor a body is
		// sent.
		this.params = params == null ? new LinkedHashMap<String, String>() : params;
		this.tag = tag;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** 发起请求 */
	public HttpRequest start() {
		// Runs synchronously before the thread starts, so the caller sees onStartRequest before
		// any onFinish.
		callback.onStartRequest(tag);
		new Thread() {
			public void run() {
				execute();
			}
		}.start();
		return this;
	}

	private void execute() {
		boolean success = false;
		String body = "";
		boolean timeout = false;
		try {
			String query = encode(params);
			boolean get = "GET".equals(method);
			String target = get && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
			HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			String token = IApplication.getInstance().getStrValue("token");
			if (!TextUtils.isEmpty(token)) {
				conn.setRequestProperty("Authorization", "JWT " + token);
			}
			if (!get && query.length() > 0) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 2xx counts as success; for any other code the error stream is read instead, and
			// a null stream gives an empty body.
			success = code >= 200 && code < 300;
			InputStream in = success ? conn.getInputStream() : conn.getErrorStream();
			body = in == null ? "" : read(in);
			conn.disconnect();
		} catch (SocketTimeoutException e) {
			timeout = true;
			body = String.valueOf(e.getMessage());
		} catch (Exception e) {
			body = String.valueOf(e.getMessage());
		}
		if (debug) {
			LogUtil.i(method + " " + url + " " + params + " -> " + success + " " + body);
		}
		// Copied into finals so the Runnable can capture them.
		final boolean ok = success;
		final String respond = body;
		final boolean timedOut = timeout;
		mainHandler.post(new Runnable() {
			public void run() {
				if (timedOut) {
					callback.onScokedTimeOut(true);
				}
				callback.onFinish(ok, respond, tag);
			}
		});
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder uses form encoding, so a space becomes +; a null value is sent as an
			// empty value, as in "key=".
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Reads the stream to its end, closes it and decodes all bytes as UTF-8 at once, so a
	 * multi-byte character split across two 4096-byte reads is still decoded whole.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

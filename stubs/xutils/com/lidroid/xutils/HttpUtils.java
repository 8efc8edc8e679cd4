// Small working replacement for the xUtils HTTP client: send() runs the request with
// HttpURLConnection on a background thread, its body multipart/form-data (text parts, then file
// parts with filename and content type), with the added headers. The callback runs on the main
// looper: onStart, onLoading, then onSuccess with the UTF-8 body for a 2xx answer, else onFailure.
// Nothing is cached: the cache expiry is kept only because callers set it.
package com.lidroid.xutils;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private static final int TIMEOUT_MS = 15000;
	private final Handler main = new Handler(Looper.getMainLooper());

	/** Kept for callers; POST answers are never cached. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		main.post(callBack::onStart);
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				conn.setRequestMethod(method.name());
				if (params != null) {
					for (String[] h : params.getHeaders()) {
						conn.addRequestProperty(h[0], h[1]);
					}
				}
				conn.setDoOutput(true);
				long sent = writeBody(conn, params);
				main.post(() -> callBack.onLoading(sent, sent, true));
				int code = conn.getResponseCode();
				boolean ok = code >= 200 && code < 300;
				InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
				byte[] raw = in == null ? new byte[0] : in.readAllBytes();
				String body = new String(raw, StandardCharsets.UTF_8);
				String msg = body.isEmpty() ? conn.getResponseMessage() : body;
				conn.disconnect();
				main.post(() -> callBack.onLoading(raw.length, raw.length, false));
				if (ok) {
					main.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
				} else {
					main.post(() -> callBack.onFailure(new HttpException(msg), msg));
				}
			} catch (IOException | RuntimeException e) {
				main.post(() -> callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
			}
		}).start();
	}

	/** Writes the POST body and returns its length in bytes. */
	private static long writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		String boundary = "----HttpUtilsBoundary" + Long.toHexString(System.nanoTime());
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
			for (RequestParams.Part p : params.getBodyParams()) {
				if (p.file == null) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p.value + "\r\n")
							.getBytes(StandardCharsets.UTF_8));
				}
			}
			for (RequestParams.Part p : params.getBodyParams()) {
				if (p.file != null) {
					String type = p.mimeType == null ? "application/octet-stream" : p.mimeType;
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name
							+ "\"; filename=\"" + p.file.getName() + "\"\r\nContent-Type: " + type
							+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					try (InputStream in = new FileInputStream(p.file)) {
						in.transferTo(out);
					}
					out.write("\r\n".getBytes(StandardCharsets.UTF_8));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return out.size();
		}
	}
}

// Small working replacement for the xUtils HTTP client: the request methods it sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}

// Small working replacement for the xUtils HTTP client: the body parameters (text and files) and
// headers of a request, read by HttpUtils.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** A body part: a text value, or a file with its content type. */
	public static class Part {
		public final String name;
		public final String value;
		public final File file;
		public final String mimeType;

		Part(String name, String value, File file, String mimeType) {
			this.name = name;
			this.value = value;
			this.file = file;
			this.mimeType = mimeType;
		}
	}

	private final List<Part> bodyParams = new ArrayList<Part>();
	private final List<String[]> headers = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Part(name, value, null, null));
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		bodyParams.add(new Part(name, null, file, mimeType));
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public List<Part> getBodyParams() {
		return bodyParams;
	}

	public List<String[]> getHeaders() {
		return headers;
	}
}

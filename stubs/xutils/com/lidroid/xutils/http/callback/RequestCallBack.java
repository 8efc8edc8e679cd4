// Small working replacement for the xUtils HTTP client: the callback of a request. HttpUtils calls
// every method on the main looper: onStart, onLoading after the body is sent (isUploading true) and
// after the answer is read (false), then onSuccess or onFailure.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	/** Called before the request is sent; by default nothing is done. */
	public void onStart() {
	}

	/** Progress in bytes; by default nothing is done. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

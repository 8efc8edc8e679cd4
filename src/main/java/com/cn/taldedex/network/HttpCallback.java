/*
 * Callback for a request: start, finish with a success flag and response text, timeout, and
 * cancel.
 */
package com.cn.taldedex.network;

public interface HttpCallback {
	public void onStartRequest(String threadName);
	public void onFinish(boolean success, String respond, String threadName);
	public void onScokedTimeOut(boolean timeout);
	public void onCancel(String threadName);
}

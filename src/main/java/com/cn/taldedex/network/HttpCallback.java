package com.cn.taldedex.network;

public interface HttpCallback {
	public void onStartRequest(String requestURL);
	public void onFinish(boolean success, String requestURL, String response);
	public void onScokedTimeOut(boolean timeout);
	public void onCancel(String requestURL);
}

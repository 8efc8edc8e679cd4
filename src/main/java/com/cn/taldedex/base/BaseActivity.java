/*
 * Base class for every screen. Each instance registers with AppManager when created and leaves it
 * when destroyed. It also acts as its own click listener and network callback, and shows a toast
 * on request failure or timeout. Subclasses that override onFinish or onScokedTimeOut must call
 * super to keep those toasts.
 */
package com.cn.taldedex.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cn.taldedex.bean.manager.AppManager;
import com.cn.taldedex.network.HttpCallback;
import com.cn.taldedex.network.HttpRequest;
import com.cn.taldedex.utils.ToastUtil;

/**
 * 所有页面的基类：登记到 AppManager，作为点击监听和网络请求回调
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, HttpCallback {

	/** 当前页面最近发起的请求 */
	protected HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here keeps AppManager's stack in creation order, which finishRootActivity
		// relies on to spare the newest screen.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removal happens before super, so the stack drops the activity before it is destroyed.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	public void alertToast(String text) {
		ToastUtil.makeText(this, text);
	}

	/** 关闭指定页面 */
	public void finishCurrent(Activity activity) {
		activity.finish();
	}

	@Override
	public void onStartRequest(String threadName) {
	}

	/** 请求失败时提示 */
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if (!success) {
			alertToast("网络请求失败");
		}
	}

	@Override
	public void onScokedTimeOut(boolean timeout) {
		if (timeout) {
			alertToast("网络连接超时");
		}
	}

	@Override
	public void onCancel(String threadName) {
	}
}

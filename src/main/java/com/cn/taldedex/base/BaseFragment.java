/*
 * Gives fragments a fixed setup sequence and the same network toasts as BaseActivity. view is
 * assigned before initData runs, so every later step can use it, and the same view is returned to
 * the framework.
 */
package com.cn.taldedex.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.taldedex.network.HttpCallback;
import com.cn.taldedex.network.HttpRequest;
import com.cn.taldedex.utils.ToastUtil;

/**
 * Fragment 基类：onCreateView 依次调用 setContentView、initData、initView、setListener、processLogic
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, HttpCallback {

	/** setContentView 返回的根视图 */
	protected View view;
	/** 最近发起的请求 */
	protected HttpRequest request;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses must return the root view here; a null result leaves view null for the later
		// steps and gives the fragment no UI.
		view = setContentView(inflater, container, savedInstanceState);
		initData();
		initView();
		setListener();
		processLogic();
		return view;
	}

	public abstract View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	public abstract void initData();

	public abstract void initView();

	public abstract void setListener();

	public abstract void processLogic();

	public void alertToast(String text) {
		// A detached fragment has no activity, so a late network callback skips the toast instead
		// of failing.
		if (getActivity() != null) {
			ToastUtil.makeText(getActivity(), text);
		}
	}

	@Override
	public void onClick(View v) {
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

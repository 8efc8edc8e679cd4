/*
 * Shows the page given in the "url" extra in a WebView with JavaScript enabled and the page fitted
 * to the screen width. Both back controls close the activity.
 */
package com.cn.taldedex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;

/**
 * 图片查看：在 WebView 中打开条目的分享页（extra "url"），返回键关闭。
 */
public class PhotoViewerActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.photo_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A wide viewport together with overview mode lays the page out at its own width and zooms
		// out so it fits the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// 页面内的链接留在本页打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A missing or empty url only shows a toast and leaves the WebView blank.
		if (TextUtils.isEmpty(url)) {
			alertToast("图片地址为空");
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
		case R.id.tv_back:
			finishCurrent(PhotoViewerActivity.this);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super so its resources are released while the activity
		// still exists.
		webView.destroy();
		super.onDestroy();
	}
}

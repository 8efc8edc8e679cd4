/*
 * Shows an about screen. onCreate fills a label with the version name held by the application
 * singleton. Clicks go through onClick: two views close the page and one starts a phone call.
 * Analytics page-timing calls open and close each visible period in onResume and onPause.
 */
package com.cn.taldedex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面
 * 
 */
public class AboutYunDuoActivity extends BaseActivity{
	private ImageView img_back;
	private TextView tv_version,tv_back;//版本标记
	private TextView tv_callPhone;//拨打电话
	private String version;//版本
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_yunduo);
		version=IApplication.getInstance().localVersionName;//获取版本号
		
		img_back=(ImageView) findViewById(R.id.img_back);
		tv_version=(TextView) findViewById(R.id.tv_version);	
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_callPhone=(TextView) findViewById(R.id.tv_callPhone);
		
		// If localVersionName is null, string concatenation prints the word "null" instead of
		// failing.
		tv_version.setText("Version "+version+" 示例科技版权所有");
		
		img_back.setOnClickListener(this);
		tv_callPhone.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
		case R.id.img_back:
			finishCurrent(AboutYunDuoActivity.this);
			break;
		case R.id.tv_callPhone://拨打电话
			// ACTION_CALL dials at once rather than opening the dialer, so the platform requires
			// the call-phone permission for startActivity to succeed.
			Intent phoneInten = new Intent(Intent.ACTION_CALL,Uri.parse("tel:010-55550100"));
			startActivity(phoneInten);
			break;
		}
	}
	/********友盟统计页面加载时间*************/
	@Override
	protected void onResume() {
		super.onResume();
		// The page name given to onPageStart must match the one given to onPageEnd in onPause so
		// the analytics service can pair the two.
		MobclickAgent.onPageStart("关于");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于");
		MobclickAgent.onPause(this);
	}
}

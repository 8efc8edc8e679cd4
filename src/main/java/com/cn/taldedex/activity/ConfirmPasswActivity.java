/*
 * Final step of a password reset. It reads the mobile number and code passed in the starting
 * Intent, checks the two new-password fields locally, then sends the reset through HttpFactory
 * with the thread name "resetpaswd". onFinish receives the reply under that same name, reads its
 * code field, and on success opens the login page and closes this one.
 */
package com.cn.taldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认修改密码页面
 * 
 */
public class ConfirmPasswActivity extends BaseActivity {
	/** 返回 */
	private ImageView img_back;
	/** 请输入的新密码 */
	private EditText et_newpassw;
	/** 再次输入的新密码 */
	private EditText edit_sure_psw;
	/** 确定 */
	private Button bt_sure;
	/** 错误提示 */
	private TextView tv_err;
	/** 返回 */
	private TextView tv_back;
	/** 控制网络的类 */
	private NetworkUtil networkUtil;
	/** 手机号码 */
	private String mobile;
	/** 验证码 */
	private String zcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_passw);

		initView();

		setOnClickListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);

		et_newpassw = (EditText) findViewById(R.id.et_newpassw);
		edit_sure_psw = (EditText) findViewById(R.id.edit_sure_psw);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		tv_err = (TextView) findViewById(R.id.tv_err);

		tv_back = (TextView) findViewById(R.id.tv_back);
		// 初始化控制网络类
		networkUtil = NetworkUtil.getInstance(this);
		// 初始化,获取到手机号码，验证码
		mobile = getIntent().getStringExtra("mobile");
		// Both values come from the Intent that started this activity. If an extra is missing, the
		// field is null and is passed to findPaswd as null.
		zcode = getIntent().getStringExtra("code");

	}

	/**
	 * 设置监听
	 */
	private void setOnClickListener() {
		img_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		bt_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
		case R.id.img_back:
			finishCurrent(ConfirmPasswActivity.this);
			break;
		case R.id.bt_sure:
			// 新密码
			String new_password = et_newpassw.getText().toString().trim();
			// 再次输入的密码
			String re_password = edit_sure_psw.getText().toString().trim();
			// Checks run in order and only the first failure is reported: empty new password,
			// empty confirmation, new password under 6 characters after trimming, mismatch, then
			// no network. Example: "abc" typed twice fails on length before the match test. A
			// mismatch only makes tv_err visible, and this code never hides it again.
			if (TextUtils.isEmpty(new_password)) {
				alertToast("请输入新密码");
			} else if (TextUtils.isEmpty(re_password)) {
				alertToast("确认密码不能为空");
			} else if (new_password.length() < 6) {
				alertToast("密码长度不能小于6位");
			} else if (!new_password.equals(re_password)) {
				tv_err.setVisibility(View.VISIBLE);
			} else if (!networkUtil.checkConnection()) {
				alertToast("网络异常");
			} else {
				// 密码修改

				request = HttpFactory.findPaswd(this, this, mobile, zcode,
						new_password, "resetpaswd");
				request.setDebug(true);
			}
			break;
		}
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		super.onFinish(success, respond, threadName);
		// Failed requests and replies for other thread names get only the superclass handling.
		if (success && "resetpaswd".equals(threadName)) {
			try {
				JSONObject object = new JSONObject(respond);
				String code = object.getString("code");

				// Code 100 means success, 114 an unknown phone number, 115 a failed reset, and 252
				// an invalid code; any other value shows a generic server error. A reply without a
				// code field throws JSONException, whose trace is only printed.
				if (code.equals("100")) {
					// 跳到登录页面
					startActivity(new Intent(this, LoginActivity.class));
					finish();
				} else if (code.equals("114")) {// 手机号码不存在
					ToastUtil.makeText(this, "手机号不存在");
				} else if (code.equals("115")) {// 重置密码失败
					ToastUtil.makeText(this, "重置密码失败");
				} else if (code.equals("252")) {// 验证码无效
					ToastUtil.makeText(this, "验证码无效");
				} else {// 服务器错误
					ToastUtil.makeText(this, "服务器错误");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/********友盟统计页面加载时间*************/
		@Override
		protected void onResume() {
			super.onResume();
			// The page name must match the one given to onPageEnd in onPause so the analytics
			// service pairs the two calls.
			MobclickAgent.onPageStart("修改密码");
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("修改密码");
			MobclickAgent.onPause(this);
		}
}

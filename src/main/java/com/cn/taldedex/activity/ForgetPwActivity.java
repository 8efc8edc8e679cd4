/*
 * Runs a password-recovery screen. The user edits a prefilled mobile number, asks for a
 * verification code, types it in and presses Next. onClick starts HTTP requests tagged with a
 * name. The shared onFinish callback sends each successful response, by that tag, to getValidate
 * or getCode, and each of those parses a JSON "code" field. A one-second Timer reads the starttime
 * field to count the resend button down for 60 seconds and keeps it unclickable meanwhile. A
 * verified code opens ConfirmPasswActivity with the number and the code.
 */
package com.cn.taldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.utils.StringUtils;
import com.cn.taldedex.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwActivity extends BaseActivity {

	private EditText et_username;
	private Button btn_send_again;
	private EditText et_code;
	private TextView tv_err;
	private Button bt_next;
	private JSONObject validateJson;
	private JSONObject codeJson;
	private Timer timer;
	private MyTimerTask myTimerTask = null;
	private ImageView img_back;
	private TextView tv_back;
	/**
	 * Epoch seconds when the current countdown began; each tick derives the remaining time from
	 * it, so resetting this value restarts the count.
	 */
	private long starttime;
	/**
	 * Holds the code entered at the last Next click, so that getCode can forward it when the
	 * asynchronous reply arrives.
	 */
	String zcode;
	private String mobile;

	/**
	 * Request tags; onFinish compares the tag handed back with these to pick a handler, so the two
	 * values must differ.
	 */
	private static final String REQUEST_TWO = "yaz";//校验验证码
	private static final String REQUEST_VALIDATE = "yanzhengma";//重新发送

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pw);
		initView();
		setOnClickListener();
	}

	/*
	 * 初始化页面
	 */
	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		btn_send_again = (Button) findViewById(R.id.btn_send_again);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_err = (TextView) findViewById(R.id.tv_err);
		bt_next = (Button) findViewById(R.id.bt_next);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_back = (TextView) findViewById(R.id.tv_back);
		// The prefilled number fills the edit box; resend and Next read the box.
		mobile = getIntent().getStringExtra("mobile");
		et_username.setText(mobile);

	}

	/*
	 * 添加监听
	 */
	private void setOnClickListener() {
		btn_send_again.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		img_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		et_username.addTextChangedListener(textWatcher1);

	}
	
	/**
	 * Schedules the countdown to run immediately (delay 0) and then every 1000 ms.
	 */
	private void processLogic() {

		starttime = System.currentTimeMillis()/1000;
		timer = new Timer();
		myTimerTask = new MyTimerTask();
		timer.schedule(myTimerTask, 0, 1000);
	}
	
	/**
	 * TimerTask runs on a background thread, so each tick posts its work to the UI thread before
	 * touching the button.
	 */
	class MyTimerTask extends TimerTask {
    	        
        @Override
        public void run() {
        	runOnUiThread(new Runnable() {       //多线程关联UI
    			
    			@Override
    			public void run() {
    				
    				// Example: with a start of 1000 s, a tick at 1015 s gives 45 and the button
    				// shows that count; at 1060 s it gives 0 and the else branch stops the timer
    				// and re-enables the button.
    				long havetime = (starttime+60) - System.currentTimeMillis()/1000;
    				if (havetime > 0) {

						btn_send_again.setText("重新发送("+havetime+")");		
						btn_send_again.setClickable(false);
					}else {
						if (timer != null) {
        	                timer.cancel();
        	            }
        	        if (myTimerTask != null) {
        	          myTimerTask.cancel();
        	         }
						// Clearing both fields makes the next countdown build new objects, because
						// a cancelled Timer cannot be scheduled again.
						timer = null;
    					myTimerTask = null;
						btn_send_again.setClickable(true);
						btn_send_again.setText("重新发送");
					}
    				
    			}
    		});
        	
        }

	}

	/*
	 * 数据交互
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.btn_send_again:
			// Requests a new code for whatever the box holds, without the format check that Next
			// applies, and starts the countdown before the reply arrives.
			requestValidate(REQUEST_VALIDATE,et_username.getText().toString().trim());	
			processLogic();
			break;

		case R.id.bt_next:
			mobile = et_username.getText().toString().trim();
			zcode = et_code.getText().toString().trim();
			// The checks run in order: connectivity, then number format, then a non-empty code.
			// The verification request is sent only when all three pass.
			NetworkUtil networkUtil = NetworkUtil.getInstance(ForgetPwActivity.this);
			if (!networkUtil.checkConnection()) {
				alertToast("网络异常");
			} else {
				if (!StringUtils.isMobile(mobile)) {
					ToastUtil.makeText(ForgetPwActivity.this, "手机号码格式不正确");
				} else if (TextUtils.isEmpty(zcode)) {
					ToastUtil.makeText(this, "验证码不能为空");
				} else {
					request = HttpFactory.getCodeTwo(this, this, mobile, zcode, REQUEST_TWO);
					request.setDebug(true);
				}
			}
			break;

		case R.id.img_back:
		case R.id.tv_back:
			finishCurrent(this);
			break;
		}

	}

	/*
	 * 重新发送验证码
	 */
	private void requestValidate(String threadName, String mobile) {
		if (REQUEST_VALIDATE.equals(threadName)) {
			request = HttpFactory.getValidate(this, this, mobile, REQUEST_VALIDATE);
			request.setDebug(true);
		}
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		super.onFinish(success, respond, threadName);
		// Unsuccessful requests are not handled here; only successful responses are routed by tag.
		if (success) {
			if (REQUEST_VALIDATE.equals(threadName)) {
				getValidate(respond);
			}
			if (REQUEST_TWO.equals(threadName)) {
				getCode(respond);
			}
		}
	}

	/*
	 * 重新发送验证码回调函数
	 */
	private void getValidate(String respond) {
		try {
			validateJson = new JSONObject(respond);
			String code = validateJson.getString("code");
			if (code.equals("100")) {
				// A success reply restarts the 60-second countdown from the reply's arrival and
				// cancels the timer that the click started.
				starttime = System.currentTimeMillis()/1000;
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				myTimerTask = new MyTimerTask();
				timer.schedule(myTimerTask, 0, 1000);
			} else if (code.equals("115")) {
				ToastUtil.makeText(ForgetPwActivity.this, "发送验证码失败");
			} else if (code.equals("113")) {
				ToastUtil.makeText(ForgetPwActivity.this, "手机号不存在");
			} else {
				ToastUtil.makeText(this, "服务器异常");
			}
		} catch (JSONException e) {
			// A reply that isn't JSON or lacks a "code" field is only logged, and the screen shows
			// nothing.
			e.printStackTrace();
		}

	}

	/*
	 * 校验验证码的回调函数
	 */
	private void getCode(String respond) {
		try {
			codeJson = new JSONObject(respond);
			String code = codeJson.getString("code");
			// Only 100 moves on. This activity is not finished, so it stays in the back stack
			// under the confirmation screen.
			if (code.equals("100")) {
				Intent intent = new Intent(ForgetPwActivity.this, ConfirmPasswActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("code", zcode);
				startActivity(intent);
			} else if (code.equals("252")) {
				// Codes 252 and 115 show the inline error instead of a toast.
				tv_err.setVisibility(View.VISIBLE);
			} else if (code.equals("114")) {
				ToastUtil.makeText(ForgetPwActivity.this, "手机号不存在");
			} else if (code.equals("115")) {
				tv_err.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.makeText(ForgetPwActivity.this, "服务器异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Disables Next and gives it the inactive background while the number box is empty or
	 * whitespace, and enables it once the box holds other text. It is added after the prefill, so
	 * the prefilled value does not trigger it.
	 */
	TextWatcher textWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String phone = et_username.getText().toString().trim();

			if (phone.length() == 0) {

				bt_next.setBackground(getResources().getDrawable(
						R.drawable.next_bg_shape));
				bt_next.setEnabled(false);

			} else {
				bt_next.setBackground(getResources().getDrawable(
						R.drawable.btn_click_selector));
				bt_next.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page and session tracking; each call here pairs with the matching
		// onPageEnd/onPause call in onPause, under the same page name.
		MobclickAgent.onPageStart("忘记密码"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码");
	    MobclickAgent.onPause(this);		
	}

}

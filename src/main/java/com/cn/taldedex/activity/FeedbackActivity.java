/*
 * Collects a feedback message, two three-level ratings and an email address, then sends them
 * through HttpFactory under the thread name "feedback". Two radio-group listeners keep
 * content_level and app_level in step with the checked buttons, starting from "1" to match the
 * defaults set in initView. A text watcher updates a remaining-characters counter against
 * allCount. Sending needs the stored login flag to equal "1"; the flag is read in onCreate and
 * again in onResume.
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
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.utils.StringUtils;
import com.cn.taldedex.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页面
 * 
 * 
 */
public class FeedbackActivity extends BaseActivity {
	/**
	 * 返回
	 */
	private ImageButton img_back;
	/**
	 * 赞,官方推荐
	 */
	private RadioButton feedback_rbLike, feedback_rbLike_good;
	/**
	 * 一般,本软件还可以
	 */
	private RadioButton feedback_ok, feedback_ok_ok;
	/**
	 * 辣鸡,烂
	 */
	private RadioButton feedback_nolike, feedback_hate;
	/**
	 * 发送,输入框,邮箱,计数
	 */
	private Button btn_send;
	private RadioGroup radioGroup1, radioGroup2;
	private EditText etContent, etEmail;
	private TextView tv_count;
	/**
	 * 返回键
	 */
	private TextView tv_back;
	/** 反馈回来的级别 */
	private String content_level = "1", app_level = "1";
	/**
	 * 邮箱,输入的内容
	 */
	String email, text;
	/**
	 * 登录标记
	 */
	String isLogin;
	/**
	 * 网络状态
	 */
	NetworkUtil networkUtil = NetworkUtil.getInstance(this);
	/**
	 * 总数
	 */
	int allCount = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// 初始化登录标记
		isLogin = IApplication.getInstance().getStrValue("isLogining");
		initView();
		setOnClickListener();
	}

	/**
	 * 初始化,控件
	 */
	private void initView() {
		/**
		 * 返回和发送按钮
		 */
		img_back = (ImageButton) findViewById(R.id.img_back);
		btn_send = (Button) findViewById(R.id.btn_send);
		/**
		 * 评分选项
		 */
		radioGroup1 = (RadioGroup) findViewById(R.id.feedback_rg);
		radioGroup2 = (RadioGroup) findViewById(R.id.feedback_rg2);
		feedback_rbLike = (RadioButton) findViewById(R.id.feedback_rbLike);
		feedback_ok = (RadioButton) findViewById(R.id.feedback_ok);
		feedback_nolike = (RadioButton) findViewById(R.id.feedback_nolike);
		feedback_rbLike_good = (RadioButton) findViewById(R.id.feedback_rbLike_good);
		feedback_ok_ok = (RadioButton) findViewById(R.id.feedback_ok_ok);
		feedback_hate = (RadioButton) findViewById(R.id.feedback_hate);
		/**
		 * 预编辑框区域
		 */
		etContent = (EditText) findViewById(R.id.edit_coment);
		etEmail = (EditText) findViewById(R.id.edit_email);
		/**
		 * 提示数量
		 */
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_back = (TextView) findViewById(R.id.tv_back);
		/******* 设置默认点击 *******/
		feedback_rbLike.setChecked(true);
		feedback_rbLike_good.setChecked(true);
	}

	/**
	 * 设置,点击监听
	 */
	private void setOnClickListener() {
		btn_send.setOnClickListener(this);
		img_back.setOnClickListener(this);

		radioGroup1.setOnCheckedChangeListener(mChangeRadio1);
		radioGroup2.setOnCheckedChangeListener(mChangeRadio2);
		etContent.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
		case R.id.img_back:
			finishCurrent(FeedbackActivity.this);
			break;
		case R.id.btn_send:
			Intent intent;
			// A user who is not logged in is sent to LoginActivity without this page finishing, so
			// onResume rereads the flag when they come back.
			if (isLogin.equals("1")) {
				/**
				 * 将要发送的信息
				 */
				text = etContent.getText().toString().trim();// 发送的内容
				email = etEmail.getText().toString().trim();// 发送的邮箱
				// Only the first failure is reported, in this order: no network, empty content,
				// empty email, then bad email format from StringUtils.isEmail. Both inputs are
				// trimmed first, so text made only of spaces counts as empty.
				if (!networkUtil.checkConnection()) {
					alertToast("网络出现异常");
				} else if (TextUtils.isEmpty(text)) {
					alertToast("请输入要评论的内容");
				} else if (TextUtils.isEmpty(email)) {
					alertToast("请填写邮箱");
				} else if (!StringUtils.isEmail(email)) {
					ToastUtil.makeText(this, "邮箱格式不正确");
				} else {
					// These logs run after the request has started and show the levels that were
					// sent.
					send(content_level, app_level, text, email);
					LogUtil.i("content_level==" + content_level);
					LogUtil.i("app_level==" + app_level);
				}
			} else {
				// 未登录进入登录页面
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}

	}

	/********************** 发送反馈 **********************/
	public void send(String content_level, String app_level, String text,
			String email) {
		// The request is stored in the inherited request field. The "feedback" thread name is the
		// one onFinish matches.
		request = HttpFactory.SendFeedBack(this, this, content_level,
				app_level, text, email, "feedback");
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		super.onFinish(success, respond, threadName);
		// Only code "100" closes the page. Code "115" or any other code leaves the form filled so
		// the user can send again. A reply that is not JSON or has no code field is caught and its
		// trace is only printed.
		if (success && threadName.equals("feedback")) {
			JSONObject obj;
			try {
				obj = new JSONObject(respond);
				String code = obj.getString("code");
				if ("100".equals(code)) {
					ToastUtil.makeText(this, "发送成功");
					finishCurrent(FeedbackActivity.this);
				} else if ("115".equals(code)) {
					ToastUtil.makeText(this, "发送失败");
				} else {
					ToastUtil.makeText(this, "服务器异常");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/********************** 评级监听 **********************/
	private RadioGroup.OnCheckedChangeListener mChangeRadio1 = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each branch compares against a button's id, so the mapping follows the buttons and
			// not their order. A checkedId that matches none of them, such as -1 when the group is
			// cleared, leaves content_level unchanged.
			if (checkedId == feedback_rbLike.getId()) {
				content_level = "1";
			} else if (checkedId == feedback_ok.getId()) {
				content_level = "2";
			} else if (checkedId == feedback_nolike.getId()) {
				content_level = "3";
			}
		}
	};
	private RadioGroup.OnCheckedChangeListener mChangeRadio2 = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Same mapping as the first group, applied to app_level.
			if (checkedId == feedback_rbLike_good.getId()) {
				app_level = "1";
			} else if (checkedId == feedback_ok_ok.getId()) {
				app_level = "2";
			} else if (checkedId == feedback_hate.getId()) {
				app_level = "3";
			}
		}
	};
	private int editStart;// 编辑时的开始位置
	private int editEnd;// 编辑时的结束位置
	/**
	 * The counter is recomputed from the full text after every edit. Example: with allCount 200
	 * and 150 characters typed, it shows 50 left.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;// 监听前的文本

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The sequence passed here is the whole current text, not just the changed span, so
			// afterTextChanged can take its length as the total typed.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = etContent.getSelectionStart();
			editEnd = etContent.getSelectionEnd();
			int len = temp.length();
			int count = allCount - len;
			tv_count.setText("还可以输入" + count + "个字");
		}
	};

	/********友盟统计页面加载时间*************/
	@Override
	protected void onResume() {
		super.onResume();
		// Reread here so a login completed on the pushed login page takes effect when the user
		// returns.
		isLogin = IApplication.getInstance().getStrValue("isLogining");
		// The page name must match the one given to onPageEnd in onPause so the analytics service
		// pairs the two calls.
		MobclickAgent.onPageStart("意见反馈");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈");
		MobclickAgent.onPause(this);
	}
}

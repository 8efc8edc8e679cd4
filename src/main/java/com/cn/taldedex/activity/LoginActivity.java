/*
 * Drives a login screen that logs in with a phone number and password, registers, or logs in
 * through a third-party platform. Every button is dispatched through onClick by view id, and each
 * network request passes this activity as its callback together with a thread-name tag. onFinish
 * then uses that tag to route the response to the matching handler. Third-party login takes two
 * steps: an OAuth check through UMShareAPI, then getUserInfo fetches the profile and calls
 * ThirdlyLogin. Successful responses store the token, uid and profile values through
 * IApplication.saveValue, set Constant.isLogin and close the screen.
 */
package com.cn.taldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.appContent.Constant;
import com.cn.taldedex.appContent.UserInfo;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.db.NativeDateService;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.HttpRequest2;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.utils.StringUtils;
import com.cn.taldedex.utils.ToastUtil;
import com.cn.taldedex.view.GeneralDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Assigned in onCreate and used by onClick, getUserInfo and onActivityResult, so it must be
	 * set before any click or activity result arrives.
	 */
	private UMShareAPI mShareAPI = null;
	private ImageView image_close;
	private ImageView img_loginpassow_hide;
	private EditText et_login_username;
	private EditText et_login_passow;
	private Button bt_login;
	private Button bt_regist;
	
	private TextView tv_forget;
	private RelativeLayout rela_weibo,rela_wechat,rela_qq;
	/**
	 * Counts taps on the eye icon: an odd count shows the password as plain text and an even count
	 * masks it.
	 */
	private int num = 0;
	/**
	 * Refreshed from the input fields on each login or register click; Registerinterface reuses
	 * these values to log in after registration.
	 */
	private String userName = "";
	private String passWord = "";
	String isLogin;
	/**
	 * Together with the three fields below, filled in by getUserInfo before ThirdlyLogin sends
	 * them.
	 */
	private String third_type;
	private String usid;
	private String nickname;
	private String avatar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mShareAPI = UMShareAPI.get(this);
		isLogin = IApplication.getInstance().getStrValue("isLogining");
		
		// initView must run first, because setOnClickListener attaches listeners to the views it
		// looks up.
		initView();
		setOnClickListener();

	}

	private void initView() {
		image_close = (ImageView) this.findViewById(R.id.image_close);
		img_loginpassow_hide = (ImageView) this.findViewById(R.id.img_loginpassow_hide);
		et_login_username = (EditText) this.findViewById(R.id.et_login_username);
		et_login_passow = (EditText) this.findViewById(R.id.et_login_passow);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		
		rela_weibo = (RelativeLayout)findViewById(R.id.rela_weibo);
		rela_wechat = (RelativeLayout)findViewById(R.id.rela_wechat);
		rela_qq = (RelativeLayout)findViewById(R.id.rela_qq);
		userName = et_login_username.getText().toString().trim();
		passWord = et_login_passow.getText().toString().trim();
		
		if(TextUtils.isEmpty(userName)){//判断用户名是否为空
			tv_forget.setClickable(false);
		}else{
			tv_forget.setClickable(true);
		}
			
		
		
	}

    
	/**
	 * Every clickable view shares this activity as its listener, and onClick tells them apart by
	 * id.
	 */
	private void setOnClickListener() {
		image_close.setOnClickListener(this);
		img_loginpassow_hide.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		
		rela_weibo.setOnClickListener(this);
		rela_wechat.setOnClickListener(this);
		rela_qq.setOnClickListener(this);
	}
	/**
	 * Receives the OAuth result; on completion it goes on to fetch the profile for the same
	 * platform, and on error or cancel it only shows a short toast.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			
			getUserInfo(platform);
			}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "get fail", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "get cancel", Toast.LENGTH_SHORT).show();
			}
		};

		@Override
		public  void onClick(View v) {
			// BaseActivity gets the click first, then the switch below handles this screen's ids.
			super.onClick(v);
			// Stays null unless one of the three platform panels was clicked, so the OAuth call at
			// the end runs only for those.
			SHARE_MEDIA platform=null;
			switch (v.getId()) {
			case R.id.image_close:
				finishCurrent(LoginActivity.this);
				break;
			case R.id.img_loginpassow_hide:
				// The count is incremented before the test, so the first tap gives 1 (odd) and
				// shows the text, and the second gives 2 and masks it again.
				num++;
				if(num==0||num%2!=0){
					img_loginpassow_hide.setBackground(getResources().getDrawable(R.drawable.login_pw_open));  
					et_login_passow.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
					// Changing the transformation method resets the cursor, so it is moved back to
					// the end of the text.
					et_login_passow.setSelection(et_login_passow.getText().length());
				}else{
					img_loginpassow_hide.setBackground(getResources().getDrawable(R.drawable.login_pw_close));
					et_login_passow.setTransformationMethod(PasswordTransformationMethod .getInstance());
					et_login_passow.setSelection(et_login_passow.getText().length());
				}
				break;
			case R.id.bt_login:
				// Checks run in this order: network, empty phone, empty password,
				// StringUtils.isPassword, then length of at least 6; the first failure shows a
				// message and stops the click. For example, a password "12345" that passes
				// isPassword still stops at the length check.
				userName = et_login_username.getText().toString().trim();
				passWord = et_login_passow.getText().toString().trim();
				if (!networkUtil.checkConnection()) {
					alertToast("网络出现异常");
					break;
				}
				if (TextUtils.isEmpty(userName)) {
					alertToast("请输入手机号");
					return;
				}
				if (TextUtils.isEmpty(passWord)) {
					alertToast("密码不能为空");
					return;
				}
				if(!StringUtils.isPassword(passWord)){
					ToastUtil.makeText(this, "密码码格式不正确");
					return;
				}
				
				if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
					if(passWord.length()<6){
						alertToast("密码长度至少6位");
						return;
					}
					LoginNet(userName,passWord);
				}
			
				break;
			case R.id.bt_regist:
				// Registration uses the same checks as login plus StringUtils.isMobile on the
				// phone number, placed right after the empty-phone check.
				userName = et_login_username.getText().toString().trim();
				passWord = et_login_passow.getText().toString().trim();
				if (!networkUtil.checkConnection()) {
					alertToast("网络出现异常");
					break;
				}
				if (TextUtils.isEmpty(userName)) {
					alertToast("请输入手机号");
					return;
				}
				if(!StringUtils.isMobile(userName)){
					ToastUtil.makeText(this, "手机号码格式不正确");
					return;
				}
				
				if (TextUtils.isEmpty(passWord)) {
					alertToast("密码不能为空");
					return;
				}
				if(!StringUtils.isPassword(passWord)){
					ToastUtil.makeText(this, "密码码格式不正确");
					return;
				}

				if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
					if(passWord.length()<6){
						alertToast("密码长度至少6位");
						return;
					}
					register(userName,passWord);
				}
				break;
			
				
			case R.id.tv_forget:
				// The trimmed phone number is passed to ForgetPwActivity as the "mobile" extra; an
				// empty field only shows a toast.
				userName = et_login_username.getText().toString().trim();
				
				if (TextUtils.isEmpty(userName)) {
					
					ToastUtil.makeText(this, "请输入手机号");
					break;
				}else{
					Intent intent= new Intent(LoginActivity.this, ForgetPwActivity.class);
					intent.putExtra("mobile", userName);
					startActivity(intent);
				}
				break;
			case R.id.rela_weibo://微博登录
				 platform = SHARE_MEDIA.SINA;
				break;
			case R.id.rela_wechat://微信登录
				 platform = SHARE_MEDIA.WEIXIN;
				break;
			case R.id.rela_qq://QQ登录
	
				  platform = SHARE_MEDIA.QQ;
				break;
			
			default:
				break;
			}
			// 仅在选择了第三方平台时才发起授权
			if (platform != null) {
				mShareAPI.doOauthVerify(this, platform, umAuthListener);
			}
		}

	/**授权成功后，获取用户信息
	 */
	private void getUserInfo(SHARE_MEDIA platform) {
		// Fetches the profile after authorization; if data is null, nothing further happens and no
		// login request is sent.
		mShareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
		    @Override
		    public void onComplete(SHARE_MEDIA platform, int action, Map<String,String> data) {
		    	if (data != null) {
		    		LogUtil.i("data"+data.toString());
					
		    		// Each platform uses its own keys: QQ gives openid, screen_name and
		    		// profile_image_url, while WEIXIN gives unionid, nickname and headimgurl.
		    		if (platform.equals(SHARE_MEDIA.QQ)) {
		    			third_type = "qq";
		    			LogUtil.i("third_type=="+third_type);
						LogUtil.i("1");
	    				usid = data.get("openid").toString();
	    				nickname = data.get("screen_name").toString();
	    				avatar = data.get("profile_image_url").toString();
	    				LogUtil.i("usid=="+usid);
	    				LogUtil.i("nickname=="+nickname);
	    				
		    		} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
		    			third_type = "wechat";
		    			usid = data.get("unionid").toString();
		    			nickname = data.get("nickname").toString();
		    			avatar = data.get("headimgurl").toString();
		    		} else if (platform.equals(SHARE_MEDIA.SINA)) {
		    			third_type = "sina";
		    			String value = null;
		    			// 取最后一个键对应的值，即微博返回的用户信息JSON
		    			for(String key : data.keySet()){
		    				// Which entry counts as last depends on the iteration order of the map
		    				// the SDK returns.
		    				value = data.get(key); 
		    			}
		    			
		    			JSONObject jo;
						try {
							jo = new JSONObject(value);
							usid = jo.getString("idstr");
			    			nickname = jo.getString("screen_name");
			    			avatar = jo.getString("profile_image_url");  
			    			LogUtil.i("idididid=="+usid);
						} catch (JSONException e) {
							e.printStackTrace();
						} 
		    		}
		    			// Runs after any of the platform branches and sends whatever the four
		    			// fields currently hold.
		    			ThirdlyLogin(third_type,usid,avatar,nickname);
		    			 
	    		}
		    }
		    
		    @Override
		    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		//授权出错的回调
		    }
		    
		    @Override
		    public void onCancel(SHARE_MEDIA platform, int action) {
		//授权取消的回调
		    }
		});
	}
	 HttpRequest2 request2;
	
	private void ThirdlyLogin(String third_type,String usid,String avatar,String nickname) {
		// The "thirdlyLogin" tag routes the response to the matching branch of onFinish.
		request=HttpFactory.thirdlyLogin(this,this, third_type, usid, avatar, nickname,
				"thirdlyLogin");
	}
	/**
	 * Shown for login response code 222; its button handler does nothing further itself.
	 */
	private void isCancelSaveDialog() {
		new GeneralDialog(this)
				.builder()
				.setTitle("登录失败，该手机号还未注册~")
				.setMsg("点击[马上注册]，加入云朵VR")
				.setPositiveButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	/**
	 * Repeats the emptiness check because Registerinterface also calls this method directly; the
	 * "login" tag routes the reply to Logininterface.
	 */
	public void LoginNet(String name, String pwd) {
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			request=HttpFactory.login(this,this, name, pwd,
					"login");
		} else {
			alertToast("请输入用户名或密码！");
		}
	}
	
public void register(String name,String pwd){
		
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			// The "register" tag routes the reply to Registerinterface.
			request=HttpFactory.Register(this,this,name,pwd,"register");
		} else {
			alertToast("请输入用户名或密码！");
		}
	}

List<String> List2;
public void getSQLDateToService(){
	// Sends the ids of locally stored collection entries under the "addtocollect" tag; onFinish
	// deletes the local entries only after the server answers with code 100.
	List<String> List = NativeDateService.getInstance(this).queryIdList();
	LogUtil.i("1111111111");
	LogUtil.i("list"+List.toString());
	request2=HttpFactory.SQLDateToService(this,this, List,
			"addtocollect");
	
	
}
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		super.onFinish(success, respond, threadName);
		if (success) {
				if ("login".equals(threadName)) {
					Logininterface(respond);
				} else if ("register".equals(threadName)) {
					Registerinterface(respond);
				} else if (threadName.equals("addtocollect")){
					try {
						String code = new JSONObject(respond).getString("code");
						if ("100".equals(code)) {
							LogUtil.i("合并成功了");
							NativeDateService.getInstance(this).deleteAllCollect();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if ("thirdlyLogin".equals(threadName)) {
					try {
						String code = new JSONObject(respond).getString("code");
						// Code 221 stores the same values as password login, except for username
						// and mobile, then closes the screen.
						if ("221".equals(code)) {
							Constant.isLogin=true;
							IApplication.getInstance().saveValue("isLogin", true);
							IApplication.getInstance().saveValue("isLogining", "1");
							
							JSONObject jo1 = new JSONObject(respond).getJSONObject("userinfo");
							IApplication.getInstance().saveValue("token", jo1.getString("token"));
							IApplication.getInstance().saveValue("uid", jo1.getString("uid"));
							IApplication.getInstance().saveValue("avatar", jo1.getString("avatar"));
							IApplication.getInstance().saveValue("nickname", jo1.getString("nickname"));
							Constant.isLogin=true;
							LogUtil.i("1111111111");
							finishCurrent(LoginActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}
	}

	/**
	 * Parses the login reply; code 221 logs the user in, 222 shows the not-registered dialog, 223
	 * and 115 show toasts, and any other code is ignored.
	 */
	public void Logininterface(String respond){
		
		// Drops any prefix before the first brace, so "ok{\"code\":\"221\"}" becomes
		// "{\"code\":\"221\"}"; a reply with no brace is parsed unchanged.
		if(!respond.startsWith("{") && respond.contains("{")){							//截取字符串
			respond=respond.substring(respond.indexOf("{"), respond.length());
		}

		JSONObject jo = null;
		try {
			jo = new JSONObject(respond);
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparsable reply ends the handling silently.
			return;
		}

		// If the reply has no code, this stays null and none of the branches below match.
		String code = null;
		try {
			code = jo.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	
		if ("221".equals(code)) {
			Constant.isLogin=true;
			IApplication.getInstance().saveValue("isLogin", true);
			
			IApplication.getInstance().saveValue("isLogining", "1");
			try {
				JSONObject jo1 = new JSONObject(respond).getJSONObject("userinfo"); 
				IApplication.getInstance().saveValue("token", jo1.getString("token"));
				IApplication.getInstance().saveValue("username", jo1.getString("username"));
				LogUtil.i("username=="+jo1.getString("username"));
				IApplication.getInstance().saveValue("uid", jo1.getString("uid"));
				IApplication.getInstance().saveValue("avatar", jo1.getString("avatar"));
				IApplication.getInstance().saveValue("nickname", jo1.getString("nickname"));
				LogUtil.i("avatar=="+jo1.getString("avatar"));
				LogUtil.i("nickname=="+jo1.getString("nickname"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The mobile value comes from mapping the whole reply onto UserInfo with Gson,
			// separately from the userinfo object read above.
			Gson gson = new Gson();
			UserInfo userInfo = gson.fromJson(respond,UserInfo.class);
			IApplication.getInstance().saveValue("mobile", userInfo.getMobile());
			Constant.isLogin=true;
			LogUtil.i("1111111111");
			finishCurrent(LoginActivity.this);
		} else if("222".equals(code)){
				isCancelSaveDialog();
		}else if("223".equals(code)){
				ToastUtil.makeText(this, "密码错误");
		}else if("115".equals(code)){
				ToastUtil.makeText(this, "登录失败");
		}
	}
/**
 * Uses the same prefix stripping and parsing as Logininterface.
 */
public void Registerinterface(String respond){
		
		if(!respond.startsWith("{") && respond.contains("{")){							//截取字符串
			respond=respond.substring(respond.indexOf("{"), respond.length());
		}

		JSONObject jo = null;
		try {
			jo = new JSONObject(respond);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		String code = null;
		try {
			code = jo.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		// Code 231 logs in straight away with the userName and passWord captured when the register
		// button was clicked.
		if ("231".equals(code)) {
			LoginNet(userName,passWord);


		}
	}

	/**
	 * 第三方登录的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The platform's authorization screen reports back through this result, so it must be
		// handed to UMShareAPI for the OAuth callbacks to run.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created as a field initializer with this activity, so it is ready before any login or
	 * register click checks the connection.
	 */
	NetworkUtil networkUtil = NetworkUtil.getInstance(this);
	@Override
	protected void onResume() {
		// The page name passed to onPageStart here must match the one passed to onPageEnd in
		// onPause, so both calls track the same page.
		super.onResume();
		MobclickAgent.onPageStart("登陆"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登陆"); // 保证 onPageEnd 在 onPause 之前调用,因为 onPause 中会保存信息。
		MobclickAgent.onPause(this);
	}
}

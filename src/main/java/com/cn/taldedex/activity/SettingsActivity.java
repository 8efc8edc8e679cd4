/*
 * Runs the account settings screen and chooses what to show from three stored values: the login
 * flag, the avatar URL and the nickname. onCreate reads them and onResume reads them again, and
 * update() uses them to pick between the signed-in layout and the login prompt. A signed-in user
 * can rename by pressing Enter in the name field, or change the avatar through a bottom dialog
 * that leads to the camera or gallery, then onActivityResult, then showShopImg, which uploads the
 * picture as a multipart POST. Renaming and logout go through HttpFactory under the thread names
 * "updatename" and "exit". Their responses come back to onFinish, which dispatches on that name
 * and on the JSON "code" field. The content, imgabsolutepath and bitmap fields carry state between
 * a request and its callback.
 */
package com.cn.taldedex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.bean.manager.AppManager;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.HttpType;
import com.cn.taldedex.utils.ConstantUtil;
import com.cn.taldedex.utils.ImageUtil;
import com.cn.taldedex.utils.ImageUtils;
import com.cn.taldedex.utils.IntentUtil;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.utils.ToastUtil;
import com.cn.taldedex.utils.Util;
import com.cn.taldedex.view.HeadSelectPop;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity{
	private ImageView img_back;
	private ImageView img_touxiang;
	private TextView tv_back;
	private RelativeLayout rela_update;
	private LinearLayout lin_MyCollect;
	private LinearLayout lin_Mycomment;
	private LinearLayout lin_Mycache;
	private Button btn_camera;
	private Button btn_cacle;
	private Button btn_xiangce;
	private LinearLayout lin_opinion;
	private LinearLayout lin_about;
	private Button btn_exit;
	private Dialog dialog;
	private LinearLayout lin_edit;
	private RelativeLayout rela_clickLogin;
	private EditText edit_name;
	private TextView tv_name;
	private ImageView setting_ivWrite;
	/**
	 * Holds the path of the picture being uploaded; showShopImg sets it to the result path, then
	 * to the fixed external-storage copy.
	 */
	private String path1 = "";
	/**
	 * Edit-mode flag for the name row: false shows the TextView, true shows the EditText; onClick
	 * flips it only when a connection is present.
	 */
	private boolean isEdit = false;
	private TextView tv_ver;
	String version;
	/**
	 * Only the exact value "1" counts as signed in; any other string shows the logged-out layout
	 * and sends protected actions to LoginActivity.
	 */
	String isLogin;
	String vart;
	/**
	 * Camera output path, stored before the camera opens because the PICK_FROM_CAMERA result is
	 * handled by reading this field, not the returned Intent.
	 */
	private String imgabsolutepath = "";
	String nickname;
	/**
	 * Nickname last submitted from the Enter key; onFinish reads it to update the views and stored
	 * value once the server accepts the change.
	 */
	String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// The stored values are read before initView and update, because update dereferences
		// isLogin and shows nickname and vart.
		isLogin = IApplication.getInstance().getStrValue("isLogining");
		vart = IApplication.getInstance().getStrValue("avatar");
		LogUtil.i("第一个啊啊啊=="+vart);
		nickname = IApplication.getInstance().getStrValue("nickname");
		// initView must run first, since setOnClickListener and update dereference every view
		// field it fills.
		initView();
		setOnClickListener();
		update();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_touxiang = (ImageView) findViewById(R.id.img_touxiang);
		rela_update = (RelativeLayout) findViewById(R.id.rela_update);
		lin_MyCollect = (LinearLayout) findViewById(R.id.lin_MyCollect);
		lin_Mycomment = (LinearLayout) findViewById(R.id.lin_Mycomment);
		lin_opinion = (LinearLayout) findViewById(R.id.lin_opinion);
		lin_about = (LinearLayout) findViewById(R.id.lin_about);
		lin_Mycache = (LinearLayout) findViewById(R.id.lin_Mycache);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		lin_edit = (LinearLayout) findViewById(R.id.lin_edit);
		edit_name = (EditText) findViewById(R.id.edit_name);
		tv_name = (TextView) findViewById(R.id.tv_name);
		setting_ivWrite = (ImageView) findViewById(R.id.setting_ivWrite);
		rela_clickLogin = (RelativeLayout) findViewById(R.id.rela_clickLogin);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		version = IApplication.localVersionName;
		tv_ver.setText("云朵VR "+version);
	}
	/**
	 * Refreshes the header from the current field values; called from onCreate and again from
	 * every onResume, so changes made on other screens appear on return.
	 */
	private void update(){
		tv_name.setText(nickname);
		edit_name.setText(nickname);
		// Signed in shows the editable name row and loads the avatar as a circle; otherwise the
		// row is hidden and the button text switches to the login prompt.
		if (isLogin.equals("1")) {
			lin_edit.setVisibility(View.VISIBLE);
			rela_clickLogin.setVisibility(View.GONE);
			btn_exit.setText("退出登录");
			LogUtil.i("vart======"+vart);
			IApplication.getImageLoader().displayImage(vart, img_touxiang,
					IApplication.getOptionsByCircle());
		}else{
			btn_exit.setText("马上登录");
			lin_edit.setVisibility(View.GONE);
			rela_clickLogin.setVisibility(View.VISIBLE);
		}
		Editable text = edit_name.getText();
		// Moves the caret to the end of the prefilled nickname so typing appends rather than
		// inserting at the start.
		Selection.setSelection((Spannable) text, text.length());
		// Each update call installs a fresh listener, replacing the previous one on the same
		// EditText.
		edit_name.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter fires both a down and an up event; checking ACTION_DOWN sends at most one
				// request per key press.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}
					// 判断输入框是否为空
					content = edit_name.getText().toString().trim();
					// Empty or whitespace-only input sends nothing, but Enter is still consumed by
					// returning true, so no newline is inserted.
					if (!TextUtils.isEmpty(content)) {
						updateName(content);
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The parameter goes into the request, while onFinish later reads the content field to update
	 * the UI; both hold the same trimmed text.
	 */
	private void updateName(String nickname) {
		request = HttpFactory.UpdateName(this, this,nickname,
				"updatename");
	}
	private void setOnClickListener() {
		img_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		img_touxiang.setOnClickListener(this);
		rela_update.setOnClickListener(this);
		lin_MyCollect.setOnClickListener(this);
		lin_Mycomment.setOnClickListener(this);
		lin_opinion.setOnClickListener(this);
		lin_about.setOnClickListener(this);
		lin_Mycache.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		lin_edit.setOnClickListener(this);
		setting_ivWrite.setOnClickListener(this);
		rela_clickLogin.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLogin = IApplication.getInstance().getStrValue("isLogining");
		vart = IApplication.getInstance().getStrValue("avatar");
		LogUtil.i("onResume=="+vart);
		nickname=IApplication.getInstance().getStrValue("nickname");
		update();
		com.umeng.analytics.MobclickAgent.onPageStart("设置");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Looked up up front but used only by the name-edit branch.
		NetworkUtil networkUtil = NetworkUtil.getInstance(this);
		
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
		case R.id.tv_back:
			finishCurrent(this);
			break;
		case R.id.img_touxiang:
			// Tapping the avatar opens the photo-source dialog when signed in; otherwise it opens
			// the login screen instead.
			if (isLogin.equals("1")) {
				jumpToDialog();
			}else{
				Intent intent = new Intent(SettingsActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.rela_clickLogin:
			Intent intent = new Intent(SettingsActivity.this,LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.lin_edit:
		case R.id.setting_ivWrite:
			// The name row toggles between display and edit mode. Offline, it shows a toast and
			// leaves the mode and isEdit unchanged.
			if (isLogin.equals("1")) {
				if (!networkUtil.checkConnection()) {
					alertToast("网络出现异常");
					lin_edit.setClickable(true);
					setting_ivWrite.setClickable(true);
				}else{
					lin_edit.setClickable(true);
					setting_ivWrite.setClickable(true);
					if (isEdit) {
						tv_name.setVisibility(View.VISIBLE);
						edit_name.setVisibility(View.GONE);
						// toggleSoftInput flips the keyboard's current visibility, so the same
						// call hides it when leaving edit mode and shows it when entering.
						InputMethodManager imm2 = (InputMethodManager) edit_name.getContext().getSystemService(INPUT_METHOD_SERVICE);
						imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}else{
						tv_name.setVisibility(View.GONE);
						edit_name.setVisibility(View.VISIBLE);
						edit_name.requestFocus();
						InputMethodManager imm = (InputMethodManager) edit_name.getContext().getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					isEdit = !isEdit;
				}
				
			}else{
				Intent intent2 = new Intent(SettingsActivity.this,LoginActivity.class);
				startActivity(intent2);
			}
			
			break;
		case R.id.lin_MyCollect:
			if (isLogin.equals("1")) {
				Intent intent1 = new Intent(SettingsActivity.this,MyCollectActivity.class);
				startActivity(intent1);
			}else{
				Intent intent2 = new Intent(SettingsActivity.this,LoginActivity.class);
				startActivity(intent2);
			}
			
			break;
		case R.id.lin_Mycomment:
			if (isLogin.equals("1")) {
				Intent intent3 = new Intent(SettingsActivity.this,MyRemarkActivity.class);
				startActivity(intent3);
			}else{
				Intent intent2 = new Intent(SettingsActivity.this,LoginActivity.class);
				startActivity(intent2);
			}
			
			break;
		case R.id.lin_Mycache:
			Intent intent2 = new Intent(SettingsActivity.this,CacheManagerActivity.class);
			startActivity(intent2);
			break;
		case R.id.lin_opinion:
			Intent intent4 = new Intent(SettingsActivity.this,FeedbackActivity.class);
			startActivity(intent4);
			break;
		case R.id.lin_about:
			Intent intent5 = new Intent(SettingsActivity.this,AboutYunDuoActivity.class);
			startActivity(intent5);
			break;
		// Signed in, this sends the logout request, whose outcome is handled in onFinish;
		// otherwise it opens login and closes this screen.
		case R.id.btn_exit:
			if (isLogin.equals("1")) {
				app_exit();
			}else{
				Intent intent6 = new Intent(SettingsActivity.this,LoginActivity.class);
				startActivity(intent6);
				finishCurrent(this);
			}
			
			break;
		}
		
	}

	/**
	 * The path is chosen before launching, so the camera result can be matched to the file through
	 * the imgabsolutepath field.
	 */
	private void pickFormCamera() {
		imgabsolutepath = Util.getImgAbsolutePath();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				IntentUtil.pickFormCamera(SettingsActivity.this, imgabsolutepath);
			}
		});
	}
	/**
	 * Requests size 300 from the gallery picker; its result arrives under PICK_FROM_FILE carrying
	 * a path extra that showShopImg reads.
	 */
	private void pickFromFile() {
		Intent intent = new Intent(SettingsActivity.this,GallerySingleChoiceActivity.class);
		intent.putExtra(ConstantUtil.INTENT_SIZE, 300);
		startActivityForResult(intent, HeadSelectPop.HeadPicListener.PICK_FROM_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A camera photo takes two round trips: rotation fix, then the clipping screen, whose
			// REQUEST_CLIPPING result finally reaches showShopImg.
			case HeadSelectPop.HeadPicListener.PICK_FROM_CAMERA:
				ImageUtil.needRotate(SettingsActivity.this,
						imgabsolutepath);

				Intent intent = new Intent(SettingsActivity.this, ImageClippingActivity.class);
				intent.putExtra(ConstantUtil.INTENT_INFO1, imgabsolutepath);
				intent.putExtra(ConstantUtil.INTENT_SIZE, 300);
				startActivityForResult(intent, ConstantUtil.REQUEST_CLIPPING);

				break;
			case ConstantUtil.REQUEST_CLIPPING:
				if (data != null) {
					showShopImg(data);
				}
				break;
			case HeadSelectPop.HeadPicListener.PICK_FROM_FILE:
				if (data != null) {
					showShopImg(data);
				}else{
					LogUtil.i("相册为空！");
				}
				break;
				

			}
		}
	}

	Bitmap bitmap;
	/**
	 * Fixed upload location; each avatar change overwrites the same file.
	 */
	private final String IMAGE_FILE_LOCATION1 = Environment.getExternalStorageDirectory() + "/yunduo/userheader.jpg";
	/**
	 * Decodes the chosen image, saves a full-quality copy, rounds it for display and uploads the
	 * saved copy. A null decode does nothing at all.
	 */
	private void showShopImg(Intent data) {
		LogUtil.i("1==");
		path1 = data.getStringExtra(ConstantUtil.INTENT_RESLUT);
		bitmap = BitmapFactory.decodeFile(path1);
		if (bitmap != null) {
			try {
				// The unrounded bitmap is written at quality 100; if saving throws, the method
				// returns before any upload starts.
				ImageUtils.saveImageToSD(IMAGE_FILE_LOCATION1, bitmap, 100);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			path1 = IMAGE_FILE_LOCATION1;
			// The rounded copy is only for the on-screen avatar and is shown after a successful
			// upload; the uploaded file is the square saved one.
			bitmap = toRoundBitmap(bitmap);
			LogUtil.i("3333333");
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(0);
			RequestParams params = new RequestParams();
			// The uid and token come from shared preferences with empty-string defaults, so a
			// missing value is still sent, as empty.
			String uid = IApplication.getInstance().getSp().getString("uid", "");
			LogUtil.i("uid="+uid);
			params.addBodyParameter("uid",uid);
		    params.addBodyParameter("img", new File(path1), "image/jpeg");
		    LogUtil.i("3");
		    String token = IApplication.getInstance().getSp().getString("token", "");
		    // The token is sent as an Authorization header with the "JWT " prefix.
		    params.addHeader("Authorization", "JWT "+token);
		    String URL = HttpType.URL + HttpType.UPLOADTOUXIANG;
		    http.configCurrentHttpCacheExpiry(5000);
		    http.send(HttpRequest.HttpMethod.POST,URL,params,new RequestCallBack<String>() {

		        @Override
		        public void onStart() {

		        }

		        @Override
		        public void onLoading(long total, long current, boolean isUploading) {

		        }

		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	LogUtil.i("4");
		        	try {
		        		String respond = responseInfo.result;
		        		JSONObject jo = new JSONObject(respond);
						LogUtil.i("这都是啥啊=="+respond);
						IApplication.getInstance().saveValue("avatar", jo.getString("imgurl"));
						LogUtil.i("现在的=="+jo.getString("imgurl"));
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
		        	img_touxiang.setImageBitmap(bitmap);
					
		        }

		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	LogUtil.i("error=="+msg);
		        	LogUtil.i("5");
		        }
		    });
		}
		
	}

	/**
	 * Builds a full-width dialog anchored to the bottom; each of its three buttons dismisses it,
	 * and two of them first start a pick.
	 */
	private void jumpToDialog() {
		dialog = new Dialog(SettingsActivity.this, R.style.MyDialog);
		View view = SettingsActivity.this.getLayoutInflater().inflate(
				R.layout.dialog_selectphoto, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.mystyle);
		window.setGravity(Gravity.BOTTOM);
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth(); // 设置宽度
		// Integer arithmetic divides first: a 1920-pixel-tall display gives 1920/5 = 384, times 2
		// = 768 pixels.
		p.height = d.getHeight() / 5 * 2;
		dialog.getWindow().setAttributes(p);
		dialog.show();
		// The buttons are looked up in the inflated view and wired after show(); they belong to
		// this dialog instance, which the dialog field now references.
		btn_camera = (Button) view.findViewById(R.id.btn_camera);
		btn_cacle = (Button) view.findViewById(R.id.btn_cacle);
		btn_xiangce = (Button) view.findViewById(R.id.btn_xiangce);
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFormCamera();
				dialog.dismiss();
			}
		});
		btn_cacle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_xiangce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromFile();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the logout request under the thread name "exit"; the result is handled in onFinish.
	 */
	private void app_exit() {
		request = HttpFactory.AppGoOut(this, this, 
				"exit");
	}
	/**
	 * 转换图片成圆形
	 * @param bitmap 传入Bitmap对象
	 * @return 圆形的Bitmap
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
	    // Output keeps the source size, but the circle uses the shorter side r. For a 300x400
	    // source, r = 300, the rect spans 0..300 on both axes, and the corner radius 150 makes an
	    // exact circle at the top-left.
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    int r = 0;
	    //取最短边做边长
	    if(width < height){
	        r = width;
	    }else {
	        r = height;
	    }
	    //构建一个bitmap
	    Bitmap backgroundBm = Bitmap.createBitmap(width, height,
	            Bitmap.Config.ARGB_8888);
	    //new一个Canvas，在backgroundBmp上画图
	    Canvas canvas = new Canvas(backgroundBm);
	    Paint p = new Paint();
	    //设置边缘光滑，去掉锯齿
	    p.setAntiAlias(true);
	    // The whole source bitmap is scaled into this r-by-r square when drawn, and everything
	    // outside the circle stays transparent.
	    RectF rect = new RectF(0, 0, r, r);
	    //通过制定的rect画一个圆角矩形，当圆角X轴方向的半径等于Y轴方向的半径时，
	    //且都等于r/2时，画出来的圆角矩形就是圆形
	    canvas.drawRoundRect(rect, r/2, r/2, p);
	    //设置当两个图形相交时的模式，SRC_IN为取SRC图形相交的部分，多余的将被去掉
	    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    //canvas将bitmap画在backgroundBmp上
	    canvas.drawBitmap(bitmap, null, rect, p);
	    return backgroundBm;
	}

	/**
	 * Failed requests are ignored here apart from the superclass handling; successful ones are
	 * routed by the thread name given when the request was made.
	 */
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		super.onFinish(success, respond, threadName);
		if (success) {
			if (threadName.equals("exit")) {
			try {
				
					JSONObject jsonObject = new JSONObject(respond);
					String code = jsonObject.getString("code");
					// Only code "226" completes logout: it finishes the root activity, calls
					// removeValue, opens login and closes this screen; "227" and any other code
					// show different toasts.
					if ("226".equals(code)) {
						AppManager.getAppManager().finishRootActivity();
						
						IApplication.getInstance().removeValue();
						Intent intent = new Intent(SettingsActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else if ("227".equals(code)) {
						ToastUtil.makeText(this, "退出登录异常");
					} else {
						ToastUtil.makeText(this, "服务器异常");
					}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}else if (threadName.equals("updatename")) {
				try {
					JSONObject jsonObject = new JSONObject(respond);
					String code = jsonObject.getString("code");
					// On "245", both name views and the stored "nickname" take the submitted
					// content, with the caret moved to the end again; "246" shows a toast, and
					// other codes change nothing.
					if ("245".equals(code)) {
						ToastUtil.makeText(this, "修改成功");
						tv_name.setText(content);
						edit_name.setText(content);
						Editable text = edit_name.getText();
						Selection.setSelection((Spannable) text, text.length());
						IApplication.getInstance().saveValue("nickname", content);
					}else if ("246".equals(code)) {
						ToastUtil.makeText(this, "修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}

	}

}

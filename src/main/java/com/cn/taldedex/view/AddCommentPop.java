/*
 * Shows a popup with a text field and two image buttons for posting a comment on one product. The
 * confirm image checks connectivity, then sends the trimmed text through HttpFactory.AddComment
 * under the tag "addcomment" to a URL built once from the product id. The reply comes back through
 * the HttpCallback methods, where onFinish parses it as JSON and shows a toast when its code is
 * "100". The window is two fifths of the screen height and is shown centred by show2.
 */
package com.cn.taldedex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cn.taldedex.R;
import com.cn.taldedex.network.HttpCallback;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.HttpRequest;
import com.cn.taldedex.network.HttpType;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentPop implements OnClickListener, HttpCallback {
	
	Context context;
	String content; 
	private PopupWindow window;
	public HttpRequest request = null;
	private String product_id; 
	private String url;
	private EditText edit_content ;
    private ImageView img_sure,img_cancel;
    
	/**
	 * initContentView must run first because it creates window, which the next line configures.
	 */
	public AddCommentPop(Context context,String product_id) {
		this.context=context;
		this.product_id=product_id;
		initContentView(context);
		window.setAnimationStyle(R.style.head_pop_anim_style);
	}
	
	private void initContentView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.add_comment, null);
		img_sure = (ImageView) view.findViewById(R.id.img_sure);
		img_cancel =(ImageView) view.findViewById(R.id.img_cancel);
		edit_content = (EditText) view.findViewById(R.id.edit_content);
        img_sure.setOnClickListener(this);
        img_cancel.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		manager.getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		// Dividing first truncates before doubling: a 1920 px screen gives 384 * 2 = 768, and 1001
		// px gives 200 * 2 = 400.
		int newscreenHeight = (screenHeight / 5) * 2;

		// The false passed here is overridden by setFocusable(true) below, which lets the EditText
		// take keyboard input.
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				newscreenHeight, false);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Built once per popup: ADDCOMMENT followed by the product id and a trailing slash, for
		// example id "42" gives ADDCOMMENT + "42/".
		url=HttpType.ADDCOMMENT+product_id+"/";
	    // This read happens before the user types, so AddComment reads the field again before
	    // sending.
	    content = edit_content.getText().toString().trim();
     }
	
	/**
	 * Sends whatever is in the field, even an empty string, because no emptiness check is made
	 * here; the reply arrives in onFinish tagged "addcomment".
	 */
	public void AddComment() {
		content = edit_content.getText().toString().trim();
		request=HttpFactory.AddComment(url,context, this, content,"addcomment");
	}
	
	
	@Override
	public void onStartRequest(String threadName) {
		
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if (success) {
			// The tag matches the one AddComment passes to HttpFactory, so only this popup's post
			// is handled here.
			if (threadName.equals("addcomment")) {// 添加评论
				String code;
				try {
					JSONObject jo = new JSONObject(respond);
					code = jo.getString("code");
					// Any other code, a failed request, or a JSON parse error gives the user no
					// feedback.
					if ("100".equals(code)) {
						ToastUtil.makeText(context, "提交评论成功");
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	public void onCancel(String threadName) {
			
	}

	@Override
	public void onScokedTimeOut(boolean result) {
		
	}
	
	public void dismiss() {
		window.dismiss();
	}

	public void show2(View view) {
		window.showAtLocation(view, Gravity.CENTER, 0 ,0);  
	}

	@Override
	public void onClick(View v) {
		NetworkUtil networkUtil = NetworkUtil.getInstance(context);
		switch (v.getId()) {
		case R.id.img_sure:
			if (!networkUtil.checkConnection()) {
				ToastUtil.MidToast(context, "网络出现异常");
				return;
			}else{
				AddComment();
			}
			break;
		case R.id.img_cancel:   
			// Cancel only hides the window; the typed text stays in the field for the next show2.
			window.dismiss();
			break;

		default:
			break;
		}
	}

}

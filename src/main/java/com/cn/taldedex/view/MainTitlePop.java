/*
 * Builds the same three-button photo popup as the other photo selector: take photo, choose from
 * album, cancel, at one third of the screen height. Taps are forwarded to this class's own
 * HeadPicListener, which is a separate nested type, so a listener written for the other class's
 * interface cannot be passed here. show places the window at the top-left with 100 px offsets.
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
import android.widget.PopupWindow;

import com.cn.taldedex.R;

public class MainTitlePop implements OnClickListener{
	private PopupWindow window;
	private Context context;
	/**
	 * Null until setHeadActionListener is called; until then, photo and album taps are ignored.
	 */
	private HeadPicListener listener;
	
	public MainTitlePop(Context context) {
		this.context=context;
		initContentView(context);
		window.setAnimationStyle(R.style.head_pop_anim_style);
	}

	private void initContentView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.axure_middle_publish_photo_dialog , null);
		view.findViewById(R.id.btn_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_album).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		manager.getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		// Example: a 2400 px screen gives an 800 px popup.
		int newscreenHeight = (screenHeight / 3);

		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				newscreenHeight, true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo:// 拍照
			if(listener != null){
				listener.takePic();
			}
			break;

		case R.id.btn_album:// 从相册选择
			if(listener != null){
				listener.userAlbum();
			}
			break;
			
		case R.id.btn_cancel:// 取消
			// Cancel only dismisses the window; the listener is not told.
			window.dismiss();
			break;

		default:
			break;
		}	
	}

	public void dismiss(){
		window.dismiss();
	}
	
	public void setHeadActionListener(HeadPicListener listener){
		this.listener = listener;
	}
	
	public interface HeadPicListener{
		/**
		 * Interface fields are implicitly static final; they are available to callers, and this
		 * class does not use them.
		 */
		public final int PICK_FROM_CAMERA = 110;
		public final int CROP_FROM_CAMERA = 200;
		public final int PICK_FROM_FILE = 300;
		void takePic();
		void userAlbum();
	}
	
	public void show(View view) {
		// With NO_GRAVITY, the offsets place the popup 100 px right and 100 px down from the
		// top-left corner.
		window.showAtLocation(view,Gravity.NO_GRAVITY, 100, 100);
	}
}

/*
 * Sets the content, then resizes the window and centres it. The sizes are pixels, so callers
 * convert from dp themselves: 300 dp at density 2 is 600.
 */
package com.cn.taldedex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以给定布局、样式和窗口大小（像素）显示的对话框。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, View layout, int style, int width, int height) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}

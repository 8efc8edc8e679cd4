/*
 * Shows short toasts from a string resource id or from text; MidToast builds the toast first so it
 * can set centre gravity with zero offsets before showing it.
 */
package com.cn.taldedex.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {	
	
	public static void makeText(Context context , int id){
		// id is a string resource id.
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}
	
	public static void makeText(Context context ,String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 居中显示
	 */
	public static void MidToast(Context context,String text){
		Toast mToast;
		mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER,0,0);
		mToast.show();
	}
}

/*
 * Behaves as MyAlertDialog; the constructor only hands the context to it.
 */
package com.cn.taldedex.utils;

import android.content.Context;

import com.cn.taldedex.view.MyAlertDialog;

/**
 * 同 MyAlertDialog 的提示对话框（主页面使用的名字）。
 */
public class AlertDialog extends MyAlertDialog {

	public AlertDialog(Context context) {
		super(context);
	}
}

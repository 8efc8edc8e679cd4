/*
 * Adds nothing to MyAlertDialog beyond passing the context on.
 */
package com.cn.taldedex.view;

import android.content.Context;

/**
 * 同 MyAlertDialog 的提示对话框（登录页使用的名字）。
 */
public class GeneralDialog extends MyAlertDialog {

	public GeneralDialog(Context context) {
		super(context);
	}
}

/*
 * Wraps a Dialog built from view_alert_dialog. builder() creates the views and the Dialog, each
 * setter changes them and returns this for chaining, and show() displays the result. The fields
 * stay null until builder() runs, so every setter and show() depend on it having been called
 * first.
 */
package com.cn.taldedex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.taldedex.R;

/**
 * 提示对话框：new MyAlertDialog(context).builder() 之后链式设置标题、内容和按钮，再 show()。
 * 未设置的标题和取消按钮不显示；按钮点击先执行监听再关闭对话框。
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.alert_dialog_title);
		txt_msg = (TextView) view.findViewById(R.id.alert_dialog_msg);
		btn_neg = (Button) view.findViewById(R.id.alert_dialog_neg);
		btn_pos = (Button) view.findViewById(R.id.alert_dialog_pos);
		txt_title.setVisibility(View.GONE);
		btn_neg.setVisibility(View.GONE);
		// Without a custom listener the positive button still closes the dialog.
		btn_pos.setOnClickListener(dismissAfter(null));
		dialog = new Dialog(context, R.style.views_alert_dialog);
		dialog.setContentView(view);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public MyAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		btn_pos.setText(text);
		// Replaces the default listener; the dismiss is kept because the new listener is wrapped
		// too.
		btn_pos.setOnClickListener(dismissAfter(listener));
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setVisibility(View.VISIBLE);
		btn_neg.setOnClickListener(dismissAfter(listener));
		return this;
	}

	public MyAlertDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
		dialog.setOnKeyListener(listener);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private View.OnClickListener dismissAfter(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// Runs after the listener, so a button closes the dialog whatever the listener
				// does, unless the listener throws.
				dialog.dismiss();
			}
		};
	}
}

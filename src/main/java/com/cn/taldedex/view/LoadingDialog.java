package com.cn.taldedex.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.cn.taldedex.R;

/**
 * Loading progress dialog.
 */
public class LoadingDialog
{

	/**
	 * Shows the loading dialog without a message.
	 */
	public static synchronized Dialog show(Context mContext)
	{
		return show(mContext, null);
	}

	/**
	 * Shows the loading dialog with an optional message; returns null if the context is null.
	 */
	public static synchronized Dialog show(Context mContext, String msg)
	{
		// With a null context no dialog is created, so callers must handle a null return.
		if (mContext == null)
			return null;

		Dialog mDialog;
		mDialog = new Dialog(mContext, R.style.loading_circle_progress);
		mDialog.setContentView(R.layout.dialog_loading_progress);

		if (!TextUtils.isEmpty(msg))
		{
			TextView tv_msg = (TextView) mDialog.findViewById(R.id.tv_loading_msg);
			tv_msg.setText(msg);
		}

		// The back key dismisses the dialog, but touches outside it do not.
		mDialog.setCancelable(true);

		mDialog.setCanceledOnTouchOutside(false);

		// A newly created dialog is never showing yet, so show() always runs here.
		if ((!mDialog.isShowing()) && mDialog != null)
		{
			mDialog.show();
		}

		return mDialog;
	}
}

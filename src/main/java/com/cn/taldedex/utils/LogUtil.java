/*
 * Logs at info level under one fixed tag; a null message is logged as "null".
 */
package com.cn.taldedex.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
	private static final String TAG = "taldedex";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}

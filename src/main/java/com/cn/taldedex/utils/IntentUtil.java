/*
 * Starts the camera app with EXTRA_OUTPUT pointing at the given file path, so the photo is written
 * there rather than returned in the result Intent. The request code is taken from
 * HeadSelectPop.HeadPicListener.
 */
package com.cn.taldedex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.cn.taldedex.view.HeadSelectPop;

import java.io.File;

public class IntentUtil {
	/**
	 * 打开相机拍照，照片保存到path；请求码110由SettingsActivity.onActivityResult处理
	 */
	public static void pickFormCamera(Activity activity, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, HeadSelectPop.HeadPicListener.PICK_FROM_CAMERA);
	}
}

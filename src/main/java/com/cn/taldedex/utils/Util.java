/*
 * Builds a new photo path under the external DCIM folder, creating the folder first; the file name
 * embeds the current milliseconds.
 */
package com.cn.taldedex.utils;

import android.os.Environment;

import java.io.File;

public class Util {
	/**
	 * 拍照用的新图片路径：外部存储DCIM目录下，以时间命名的jpg
	 */
	public static String getImgAbsolutePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}
}

/*
 * Two bitmap file helpers: one writes a bitmap as a JPEG file, the other computes a power-of-two
 * sample size from a file's bounds without decoding its pixels.
 */
package com.cn.taldedex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 将图片以JPEG格式保存到path，目录不存在时先创建
	 */
	public static void saveImageToSD(String path, Bitmap bitmap, int quality) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		// A missing parent directory that cannot be created fails with IOException before the file
		// is opened.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
		} finally {
			// Closes the stream even when compress or flush throws.
			bos.close();
		}
	}

	/**
	 * 采样比例(inSampleSize)：按2的倍数缩小，解码后的宽度不小于width
	 */
	public static int getImageScale(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		if (width > 0) {
			// Example: an image 1000 wide with a target of 200 gives 2, then 4, and stops because
			// 1000/8 is 125. A target of 0 or less keeps 1.
			while (options.outWidth / (scale * 2) >= width) {
				scale *= 2;
			}
		}
		return scale;
	}
}

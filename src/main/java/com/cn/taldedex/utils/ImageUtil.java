/*
 * Rewrites a photo file upright. needRotate reads the EXIF orientation through readPictureDegree
 * and decodes a bitmap downsampled for the screen width. It rotates the bitmap with
 * rotaingImageView and writes it back as JPEG through a temporary file. The saved image is the
 * downsampled, re-encoded bitmap, not the original pixels.
 */
package com.cn.taldedex.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	//根据图片是否旋转来重新调整角度
	public static void needRotate(Activity activity, String filePath) {
		int degree=readPictureDegree(filePath);
		int screenW = DeviceUtil.getScreenWidth(activity);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding with a sample size tied to the screen width limits memory use. A file that
		// cannot be decoded returns with nothing changed.
		options.inSampleSize = ImageUtils.getImageScale(filePath, screenW);
		Bitmap cameraBitmap = BitmapFactory.decodeFile(filePath, options);
		if (cameraBitmap == null) {
			return;
		}
		//对原来的图片进行旋转
		cameraBitmap=rotaingImageView(degree,cameraBitmap);
		BufferedOutputStream bos = null;
		//先写到临时文件，写成功后才替换原图
		File tmp = new File(filePath + ".tmp");
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tmp));
			if (cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
				bos.flush();
				bos.close();
				// The original is replaced only after the JPEG is fully written and the stream is
				// closed. If compress fails, the original file is left as it was.
				tmp.renameTo(new File(filePath));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			cameraBitmap.recycle();
			if (bos!=null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Deleting the temporary file clears leftovers when compress fails or the rename does
			// not happen. After a successful rename, that path no longer exists.
			tmp.delete();
			
		}
		
	}
	
	/**
	 * 读取照片exif信息中的旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation values map to degrees. Mirrored orientations, a
			// missing tag and unreadable files all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param angle
	 *            旋转角度
	 * @param bitmap
	 *            需要旋转的图片
	 * @return 旋转后的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// A non-zero angle rotates the bitmap; 90 or 270 swaps width and height in the result.
		// Passing true to createBitmap turns on filtering during the transform.
		if (angle != 0) {
		    matrix.postRotate(angle);
		}
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
}

/*
 * Blurs a bitmap with two box-blur passes, first along each row and then along each column,
 * working on an ARGB_8888 copy so the input bitmap is not modified.
 */
package com.cn.taldedex.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {
	/**
	 * 返回模糊后的副本：横向、纵向各做一次半径为radius的均值模糊，原图不变
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the copy unblurred.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxBlur(pix, tmp, w, h, 1, w, radius);
		// The second pass swaps len and lines and uses step w, so it walks the columns of the
		// row-blurred result back into pix.
		boxBlur(tmp, pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向的滑动窗口均值：每行len个像素，行内步长step，行间步长lineStep，边缘取端点像素
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				// Indexes before 0 clamp to the first pixel, so pixels near an edge are weighted
				// toward the end pixel.
				int c = in[base + Math.min(Math.max(i, 0), len - 1) * step];
				sa += c >>> 24; sr += (c >> 16) & 0xff; sg += (c >> 8) & 0xff; sb += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Writes the mean of the current window, then slides it by one. With r=1 the red
				// values 0,30,60,90 become 10,30,60,80: the first window is 0+0+30 over 3, the
				// last 60+90+90 over 3. Division truncates.
				out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int add = in[base + Math.min(i + r + 1, len - 1) * step];
				int sub = in[base + Math.max(i - r, 0) * step];
				sa += (add >>> 24) - (sub >>> 24);
				sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				sb += (add & 0xff) - (sub & 0xff);
			}
		}
	}
}

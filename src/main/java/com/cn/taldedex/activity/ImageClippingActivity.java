/*
 * Loads the picture whose path is in INTENT_INFO1 and shows it. On confirm it crops the centred
 * largest square, scales it to size by size pixels and saves it as a quality-90 JPEG in the cache
 * directory. The saved absolute path is returned with RESULT_OK under INTENT_RESLUT, and cancel
 * returns RESULT_CANCELED. decode samples in powers of two, so memory stays bounded while the
 * short side stays at or above size whenever the source allows.
 */
package com.cn.taldedex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.utils.ConstantUtil;
import com.cn.taldedex.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 裁剪图片：显示 "i1" 的图片，确定时取居中的最大正方形，缩放到 "i8" 像素见方，
 * 存成 JPEG 后以 RESULT_OK 返回，"i7" 为保存的路径；取消时返回 RESULT_CANCELED。
 */
public class ImageClippingActivity extends BaseActivity {
	private Bitmap bitmap;
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_clipping);
		String path = getIntent().getStringExtra(ConstantUtil.INTENT_INFO1);
		// A missing extra gives 300, and a zero or negative value is also replaced by 300.
		size = getIntent().getIntExtra(ConstantUtil.INTENT_SIZE, 300);
		if (size <= 0) {
			size = 300;
		}
		bitmap = decode(path);
		if (bitmap == null) {
			alertToast("图片读取失败");
		} else {
			((ImageView) findViewById(R.id.clip_image)).setImageBitmap(bitmap);
		}
		findViewById(R.id.clip_ok).setOnClickListener(this);
		findViewById(R.id.clip_cancel).setOnClickListener(this);
	}

	/** 按需缩小读取，短边不小于输出大小 */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles the sample while half the sampled short side still reaches size. For a 3000x2000
		// image with size 300, 2000/8=250 is too small, so the sample stops at 4 and the image
		// decodes at 750x500.
		while (shortSide / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clip_ok:
			clip();
			break;
		case R.id.clip_cancel:
			setResult(RESULT_CANCELED);
			finishCurrent(ImageClippingActivity.this);
			break;
		}
	}

	private void clip() {
		if (bitmap == null) {
			alertToast("图片读取失败");
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// The offsets centre the square: for 750x500 the side is 500 and the crop starts at x=125,
		// y=0.
		Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
		// This enlarges the image when the sampled short side is below size.
		Bitmap out = Bitmap.createScaledBitmap(square, size, size, true);
		// External cache is used when available, with internal cache as the fallback; the
		// timestamp gives each file a distinct name.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
		try {
			ImageUtils.saveImageToSD(file.getPath(), out, 90);
		} catch (IOException e) {
			e.printStackTrace();
			alertToast("图片保存失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra(ConstantUtil.INTENT_RESLUT, file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finishCurrent(ImageClippingActivity.this);
	}
}

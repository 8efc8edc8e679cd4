/*
 * Test screen that puts a blurred copy of a drawable on the left_menu image. Each tap toggles a
 * popup and swaps in a rotated copy of the original bitmap, and flag records whether the popup is
 * open.
 */
package com.cn.taldedex.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.utils.Blur;
import com.cn.taldedex.view.MainTitlePop;

public class CeShiActivity extends BaseActivity {
	private ImageView left_menu;
	MainTitlePop pop;
	int mdigree = 0;
	boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ce_shi);
		left_menu = (ImageView) findViewById(R.id.left_menu);
		left_menu.setOnClickListener(this);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_img2);
		left_menu.setImageBitmap(Blur.fastblur(this, bmp, 100));
		pop = new MainTitlePop(this);
		
	}
	Bitmap bmp;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_menu:
			// The angle is reset on every tap, so rotation never accumulates. Opening gives 90
			// degrees; closing gives -360, which looks the same as the unrotated bitmap.
			mdigree = 0;
			if (flag) {
				pop.dismiss();
				mdigree = mdigree - 360;
				left_menu.setImageBitmap(turnRightBitmap(bmp, mdigree));
			}else {
				mdigree = mdigree + 90;
				pop.show(v);
				left_menu.setImageBitmap(turnRightBitmap(bmp, mdigree));
			}
			flag =!flag;
			break;

		default:
			break;
		}
	}
	 // 右转
	 private Bitmap turnRightBitmap(Bitmap bmp, int digree) {
	// 旋转角度为负，则为左转
	 Bitmap newbm = null;
	 // An angle of 0 returns null. Both callers pass a non-zero angle (90 or -360), so the image
	 // is never set to null.
	 if (digree != 0) {
	 Matrix m = new Matrix();
	 m.postRotate(digree);// 每次都是从初始位置旋转
	 newbm = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
	 bmp.getHeight(), m, true);
	 }
	 return newbm;
	 }
}

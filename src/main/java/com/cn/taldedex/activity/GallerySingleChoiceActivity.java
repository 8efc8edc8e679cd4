/*
 * Lists device images from the media store in a grid and returns the one the user taps. getData
 * collects the image file paths and builds the adapter, and initView attaches that adapter to the
 * grid. When the size extra is 0, a tap returns the path at once. Otherwise the image goes to
 * ImageClippingActivity with that size, and its result is passed back to the caller.
 */
package com.cn.taldedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cn.taldedex.R;
import com.cn.taldedex.adapter.GallerySingleChoiceAdapter;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.utils.ConstantUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GallerySingleChoiceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private List<String> infos;
	private GridView gv_img;
	private GallerySingleChoiceAdapter adapter;
	/**
	 * Size extra from the caller; 0, which is also the default when the extra is absent, means
	 * return the raw path without clipping.
	 */
	private int realSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_single_choice);
		realSize = getIntent().getIntExtra(ConstantUtil.INTENT_SIZE, 0);
		getData();

		initView();
	}

	private void getData() {
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };

		infos = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, null);
		// A null cursor leaves infos empty, which gives an empty grid.
		if (cursor != null) {
			while (cursor.moveToNext()) {

				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String path = cursor.getString(column_index); // 获取图片路径
				// 跳过系统图片
				if (path != null && !path.contains("system")) {
					File file = new File(path);
					// Entries whose file no longer exists are dropped, so each grid position
					// matches an existing path at the same index in infos.
					if (file.exists()) {
						infos.add(path);
					}
				}
			}
			cursor.close();
		}

		if (infos != null) {
			adapter = new GallerySingleChoiceAdapter(this, infos);
		}
	}

	private void initView() {
		gv_img = (GridView) findViewById(R.id.gv_img);
		gv_img.setAdapter(adapter);
		gv_img.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_img.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String img_path = infos.get(position);
		
		if (img_path != null) {
			if (realSize == 0) {
				Intent intent = new Intent();
				intent.putExtra(ConstantUtil.INTENT_INFO1, img_path);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent(GallerySingleChoiceActivity.this,
						ImageClippingActivity.class);
				intent.putExtra(ConstantUtil.INTENT_INFO1, img_path);
				intent.putExtra(ConstantUtil.INTENT_SIZE, realSize);
				startActivityForResult(intent, ConstantUtil.REQUEST_CLIPPING);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When no result Intent comes back, this picker also closes without setting a result.
		if(data==null){
			finish();
		}else{
		String path = data.getStringExtra(ConstantUtil.INTENT_RESLUT);
		// The clipping result is forwarded whole, so the caller reads the clipped path from the
		// same INTENT_RESLUT extra; an empty path leaves the grid open.
		if (requestCode == ConstantUtil.REQUEST_CLIPPING
				&& !TextUtils.isEmpty(path)) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		}
	}
	
}

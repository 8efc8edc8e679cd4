/*
 * Hosts two cache lists, pictures and videos, as fragments in one content frame and switches
 * between them with two tab buttons. onCreate runs initView, then processLogic, then
 * setOnClickListener, because the later two use the views found in initView. currIndex is the
 * shared tab state: onClick sets it, moves the cursor image from the old tab's position to the new
 * one, recolours the buttons and calls showFragment. The edit/done button pushes a single isEdit
 * flag into both fragments so they are always in the same mode.
 */
package com.cn.taldedex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.R;
import com.cn.taldedex.base.BaseActivity;
import com.cn.taldedex.fragment.PicCacheFramgent;
import com.cn.taldedex.fragment.VideoCacheFragment;
import com.cn.taldedex.utils.AnimationTools;
import com.cn.taldedex.utils.DeviceUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存管理
 * 
 */
public class CacheManagerActivity extends BaseActivity {
	private ImageView img_back;// 返回
	private TextView tv_ok;// 完成
	private Button btn_fullview, btn_video;// 图片 和 视频 切换按钮
	private ImageView iv_offset_image;// 移动的游标
	/**
	 * Half the screen width, which is the distance between the two tab positions. The cursor sits
	 * at offset * currIndex: 0 for pictures and offset for videos.
	 */
	private int offset;// 偏移量
	private int currIndex = 0;// 当前页卡编号
	private FragmentManager fragManager;// fragment 管理器
	private List<Button> buttons;// 按钮集合
	private List<Fragment> fragList;// fragment集合
	private PicCacheFramgent pic_fragment;// 图片fragment
	private VideoCacheFragment video_fragment;// 视频fragment
	/**
	 * Flipped only when the done button is pressed while a connection is available, and then
	 * passed to both fragments.
	 */
	private boolean isEdit = false;// 是否处于编辑页面,默认false
	private TextView tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache_manager);
		initView();
		processLogic();
		setOnClickListener();
	}

	/**
	 * 初始化UI控件
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		btn_fullview = (Button) findViewById(R.id.btn_fullview);
		btn_video = (Button) findViewById(R.id.btn_video);
		iv_offset_image = (ImageView) findViewById(R.id.iv_offset_image);
		offset = DeviceUtil.getScreenWidth(this) / 2;
		tv_back = (TextView) findViewById(R.id.tv_back);
	}

	/**
	 * 初始化业务逻辑
	 */
	private void processLogic() {
		// 创建Fragment管理器
		fragManager = getSupportFragmentManager();
		// 实例存放按钮的集合
		buttons = new ArrayList<Button>();
		// Positions in buttons and fragList must match. Index 0 is the picture button and
		// fragment, index 1 is the video pair, and showFragment looks fragments up by currIndex.
		buttons.add(btn_fullview);
		buttons.add(btn_video);
		// 初始化Fragment集合
		fragList = new ArrayList<Fragment>();
		pic_fragment = new PicCacheFramgent();
		fragList.add(pic_fragment);
		video_fragment = new VideoCacheFragment();
		fragList.add(video_fragment);
		// 默认设置选中第一个按钮
		btn_fullview.setSelected(true);
		ChangeButtonBackgroud(btn_fullview, buttons);
		// 改变文字颜色
		AnimationTools.getInstance().ChangeButtonColor(btn_fullview, buttons);
		// 显示第一个Fragment
		showFragment(0);
	}

	/**
	 * 为控件设置点击监听事件
	 */
	private void setOnClickListener() {
		btn_fullview.setOnClickListener(this);
		btn_video.setOnClickListener(this);
		img_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Captured before the switch changes currIndex, so the cursor animation can start from the
		// previous tab's position.
		int oldIndex = currIndex;
		NetworkUtil networkUtil = NetworkUtil.getInstance(this);
		switch (v.getId()) {
		case R.id.btn_fullview:// 图片缓存
			currIndex = 0;

			break;
		case R.id.btn_video:// 视频缓存
			currIndex = 1;

			break;
		case R.id.tv_back:
		case R.id.img_back:
			finishCurrent(CacheManagerActivity.this);
			break;
		case R.id.tv_ok:// 完成
			// When offline, edit mode is not toggled; tv_ok stays clickable for when the network is back.
			if (!networkUtil.checkConnection()) {
				alertToast("网络出现异常");
				tv_ok.setClickable(true);
			} else {
				// The label names the next action: entering edit mode shows 完成, and leaving it
				// shows 编辑 again.
				if (!isEdit) {
					tv_ok.setText("完成");
				} else {
					tv_ok.setText("编辑");
				}
				isEdit = !isEdit;
				// Both fragments get the flag even while one is hidden, so switching tabs during
				// editing keeps the same mode.
				video_fragment.setEdit(isEdit);
				pic_fragment.setEdit(isEdit);
			}
			break;
		}

		// Only the two tab buttons pass this test; back and done clicks skip it. Example: on
		// pictures (index 0), tapping video animates the cursor from 0 to offset and shows
		// fragment 1. Tapping the tab that is already selected animates from a position to itself
		// and shows the same fragment again.
		if (buttons.contains(v)) {
			ChangeButtonBackgroud((Button) v, buttons);
			AnimationTools.getInstance().ChangeArrowAnimation(offset * oldIndex,
					offset * currIndex, iv_offset_image);
			// 改变文字透明度
			AnimationTools.getInstance().ChangeButtonColor((Button) v, buttons);
			// 设置fragment，重新刷新正在使用的fragment
			showFragment(currIndex);
		}
	}

	/**
	 * 改变按钮背影颜色
	 * 
	 * @param button
	 * @param viewList
	 */
	public void ChangeButtonBackgroud(Button button, List<Button> viewList) {
		// Buttons are compared by reference. The chosen one gets main_no_press and every other one
		// gets main_pressed. A null button or list leaves all backgrounds unchanged.
		if (button != null && viewList != null) {
			for (Button btn : viewList) {
				if (btn == button) {
					btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.main_no_press));
				} else {
					btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.main_pressed));
				}
			}
		}
	}

	/**
	 * 重写设置fragment
	 * 
	 * @param currentTabIndex
	 */
	private void showFragment(int currentTabIndex) {
		FragmentTransaction fragmentTransaction = fragManager
				.beginTransaction();
		// Fragments are added lazily. The first time a tab is chosen its fragment is added to
		// fl_content; after that it is only shown or hidden, so each keeps its state across
		// switches. A fragment that has never been chosen is left out of the transaction.
		for (int i = 0; i < fragList.size(); i++) {
			Fragment fragment = fragList.get(i);
			if (i == currentTabIndex) {// 当前Fragment
				if (fragment.isAdded()) { // 已添加则显示
					fragmentTransaction.show(fragment);
				} else {
					fragmentTransaction.add(R.id.fl_content, fragment);
				}
			} else { // 非当前Fragment
				if (fragment.isAdded()) { // 已添加则隐藏
					fragmentTransaction.hide(fragment);
				}
			}
		}
		fragmentTransaction.commit();
	}

	/********友盟统计页面加载时间*************/
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause so the two calls are
		// paired.
		MobclickAgent.onPageStart("我的缓存");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的缓存");
		MobclickAgent.onPause(this);
	}
}

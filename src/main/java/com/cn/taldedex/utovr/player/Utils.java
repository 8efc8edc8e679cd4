/*
 * Player helpers: a duration formatter, and a pair of methods that either show and animate an
 * ImageView or stop and hide it.
 */
package com.cn.taldedex.utovr.player;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Locale;

public class Utils {
	/**
	 * 毫秒转为"HH:mm:ss"，例如 3723000 为 "01:02:03"
	 */
	public static String getShowTime(long ms) {
		long s = ms / 1000;
		// Sub-second parts are dropped and hours do not wrap: 90000000 ms gives "25:00:00".
		// Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** 显示控件并播放动画资源animRes */
	public static void startImageAnim(ImageView view, int animRes) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animRes));
	}

	/** 停止动画并隐藏控件 */
	public static void stopImageAnim(ImageView view) {
		view.clearAnimation();
		view.setVisibility(View.GONE);
	}
}

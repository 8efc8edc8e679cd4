/*
 * Reads the platform's navigation_bar_height dimension by name; getIdentifier returns 0 when it is
 * absent, and the height is then 0.
 */
package com.cn.taldedex.utils;

import android.content.Context;
import android.content.res.Resources;

public class VirtualKeyUtil {
	/**
	 * 虚拟导航栏高度(px)，系统没有该尺寸时为0
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}

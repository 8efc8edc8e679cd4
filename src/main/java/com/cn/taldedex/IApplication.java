/*
 * Holds process-wide state: onCreate stores the instance, opens the private "taldedex"
 * preferences, reads the manifest versionName and initialises the shared ImageLoader with two sets
 * of display options. Other code reaches all of this through static getters, so those getters
 * return null before onCreate has run. Preference writes use commit, which writes synchronously;
 * removeValue deletes only the keys listed in USER_KEYS.
 */
package com.cn.taldedex;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 应用入口：保存配置（SharedPreferences）并初始化图片加载器
 */
public class IApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static IApplication instance;
	/** 本地版本名，来自清单的 versionName */
	public static String localVersionName = "";
	private static DisplayImageOptions optionsByCircle;
	private static DisplayImageOptions optionsBySquare;
	private SharedPreferences sp;

	/** 登录后保存的用户信息，退出登录时清除 */
	private static final String[] USER_KEYS = { "isLogin", "isLogining", "token", "uid",
			"username", "avatar", "nickname", "mobile" };

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sp = getSharedPreferences("taldedex", MODE_PRIVATE);
		try {
			localVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Must run before any displayImage call; the default configuration is built from this
		// application context.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 uses two bytes per pixel instead of four, which halves thumbnail memory at the
		// cost of alpha.
		optionsBySquare = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// A corner radius of 1000 pixels is larger than half the side of any square image under
		// 2000 pixels, so the corners meet and the image is drawn as a circle.
		optionsByCircle = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(1000)).build();
	}

	public static IApplication getInstance() {
		return instance;
	}

	public SharedPreferences getSp() {
		return sp;
	}

	/** 取字符串配置，没有时返回 "" */
	public String getStrValue(String key) {
		return sp.getString(key, "");
	}

	public void saveValue(String key, String value) {
		// Each overload writes one key per edit and blocks until the write is done.
		sp.edit().putString(key, value).commit();
	}

	public void saveValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 退出登录：清除保存的用户信息 */
	public void removeValue() {
		// All removals share one editor, so a single commit applies them together; keys that are
		// not in USER_KEYS are kept.
		SharedPreferences.Editor editor = sp.edit();
		for (String key : USER_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/** 圆形显示（头像） */
	public static DisplayImageOptions getOptionsByCircle() {
		return optionsByCircle;
	}

	/** 方形显示（缩略图） */
	public static DisplayImageOptions getOptionsBySquare() {
		return optionsBySquare;
	}
}

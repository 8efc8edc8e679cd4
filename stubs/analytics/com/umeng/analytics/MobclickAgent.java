// Stand-in for the analytics SDK: records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** Kind of app the statistics are gathered for. */
	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

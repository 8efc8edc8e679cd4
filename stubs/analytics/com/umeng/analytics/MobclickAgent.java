// Stand-in for the analytics SDK: records nothing and sends nothing; with debug mode on it only
// writes the page and session calls to the Android log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	/** Kind of app the statistics are gathered for. */
	public enum EScenarioType {
		E_UM_NORMAL
	}

	private static final String TAG = "MobclickAgent";
	private static boolean debug = false;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void openActivityDurationTrack(boolean track) {
		log("activity duration track: " + track);
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		log("scenario: " + type);
	}

	public static void onPageStart(String page) {
		log("page start: " + page);
	}

	public static void onPageEnd(String page) {
		log("page end: " + page);
	}

	public static void onResume(Context context) {
		log("resume: " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("pause: " + context.getClass().getSimpleName());
	}

	private static void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}

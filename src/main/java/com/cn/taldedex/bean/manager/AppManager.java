/*
 * Keeps every live activity in creation order so screens can be closed in bulk. finishRootActivity
 * finishes all but the most recently added activity, and AppExit finishes all of them and then
 * kills the process.
 */
package com.cn.taldedex.bean.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开的Activity栈，用于退出应用和退出登录时关闭页面
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束除栈顶（当前页面）以外的所有Activity */
	public void finishRootActivity() {
		if (activityStack.isEmpty()) {
			return;
		}
		Activity current = activityStack.lastElement();
		// The loop iterates a copy so it can remove entries from the stack as it goes.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != current) {
				activity.finish();
				activityStack.remove(activity);
			}
		}
	}

	/** 结束所有Activity并结束进程 */
	public void AppExit() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

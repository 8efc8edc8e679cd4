/*
 * Runs download tasks one at a time, in the order they are submitted, on one shared worker thread.
 */
package com.cn.taldedex.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载线程池：同一时间只下载一个，其余任务排队等待
 */
public class DownLoadExecutor {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}

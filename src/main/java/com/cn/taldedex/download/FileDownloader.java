/*
 * The constructor opens the connection and reads the status, so creating an object already
 * performs the request and must happen off the main thread. download then streams that same
 * connection into the file, so each instance can download only once. exit, called from another
 * thread, stops the loop at its next check. Cache-table updates are posted to the main thread
 * instead of being written on the download thread.
 */
package com.cn.taldedex.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.utils.ConstantUtil;
import com.cn.taldedex.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：把url保存为 saveDir/<product_id><url的扩展名>，例如 /57.mp4、/57.jpg。
 * 下载中把缓存表的wancheng记为"2"，完成记为"1"，失败或停止记为"0"。
 * 图片缓存表(piccache)和视频缓存表(videocache)都按pid更新，只有存有该产品的那张表会变。
 */
public class FileDownloader {
	private Context context;
	private String product_id;
	private File saveFile;
	private HttpURLConnection conn;
	private int fileSize;
	/**
	 * volatile so a stop requested from another thread is seen by the read loop.
	 */
	private volatile boolean exit;

	/**
	 * 连接url并取得文件长度。threads是下载线程数：这里始终用一个连接下载，该参数不使用。
	 */
	public FileDownloader(Context context, String url, File saveDir, String product_id, int threads)
			throws IOException {
		this.context = context;
		this.product_id = product_id;
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		int code = conn.getResponseCode();
		// Any status outside 2xx closes the connection and makes construction throw.
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("server response " + code + " for " + url);
		}
		fileSize = conn.getContentLength();
		String name = new URL(url).getPath();
		// Keeps the last path segment and takes its extension with the dot, so /v/57.mp4 gives
		// ".mp4".
		name = name.substring(name.lastIndexOf('/') + 1);
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
		if (ext.length() == 0) {
			// 地址没有扩展名时，按缓存表定：图片表中有该产品为.jpg，否则.mp4
			ext = PicCacheDateService.getInstance(context).chaxun(product_id).getId() != null ? ConstantUtil.FILE_JPG : ".mp4";
		}
		// If the directory cannot be created, opening the output stream in download throws.
		saveDir.mkdirs();
		saveFile = new File(saveDir, product_id + ext);
		LogUtil.i("下载文件==" + saveFile + " 长度==" + fileSize);
	}

	/** 文件长度(字节)，服务器未给出时为-1 */
	public int getFileSize() {
		return fileSize;
	}

	/** 停止下载 */
	public void exit() {
		exit = true;
	}

	/**
	 * 下载到文件，边下载边把已下载的字节数交给listener(约每1%一次，结束时再报一次总数)
	 */
	public void download(DownloadProgressListener listener) throws IOException {
		// The row is marked as downloading before any bytes are read.
		mark("2");
		boolean done = false;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(saveFile);
			byte[] buffer = new byte[8 * 1024];
			// The step is one percent of the size, so 1,000,000 bytes gives 10,000; an unknown
			// size reports every 256 KB.
			int step = fileSize > 0 ? fileSize / 100 : 256 * 1024;
			int downloaded = 0, reported = 0, len;
			while (!exit && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloaded += len;
				// Intermediate reports stop once the full size is reached, which leaves the total
				// to the single report after the loop.
				if (listener != null && downloaded - reported >= step && (fileSize <= 0 || downloaded < fileSize)) {
					reported = downloaded;
					listener.onDownloadSize(downloaded);
				}
			}
			out.flush();
			// done is false when exit ended the loop, so the row is marked "0" and a partial file
			// is left behind.
			done = !exit;
			if (listener != null) {
				listener.onDownloadSize(downloaded);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
			// This runs in finally, so an exception also marks the row "0".
			mark(done ? "1" : "0");
		}
	}

	/**
	 * 在主线程写缓存表：两个缓存表服务共用一个数据库连接且用完即关闭，与界面线程同时使用会出错
	 */
	private void mark(final String wancheng) {
		// Posts from one thread to the main looper run in order, so "2" is always written before
		// "1" or "0".
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				PicCacheDateService.getInstance(context).update(product_id, wancheng);
				VideoCacheDateService.getInstance(context).update(product_id, wancheng);
			}
		});
	}
}

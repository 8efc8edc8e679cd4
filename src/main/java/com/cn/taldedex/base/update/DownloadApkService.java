/*
 * Downloads the update package from Constant.uri on a new background thread. The file goes into
 * the external files directory, or the internal one if that is unavailable, and is named after the
 * "app_name" extra plus FILE_APK, or "update" when the extra is absent. On success the main thread
 * hands the file to the system package installer; on failure it logs and shows a toast. In both
 * cases the service then stops itself.
 */
package com.cn.taldedex.base.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cn.taldedex.appContent.Constant;
import com.cn.taldedex.utils.ConstantUtil;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包(Constant.uri)到外部存储的 <app_name>.apk，下载完交给系统安装程序
 */
public class DownloadApkService extends Service {
	/**
	 * Results are posted to the main thread, where starting the installer and showing the toast
	 * happen.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String appName = intent == null ? null : intent.getStringExtra("app_name");
		final String url = Constant.uri;
		File dir = getExternalFilesDir(null);
		final File file = new File(dir != null ? dir : getFilesDir(), (appName == null ? "update" : appName) + ConstantUtil.FILE_APK);
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(30 * 1000);
					// Any status other than 200 goes to the failure path.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("server response " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					// The finally block releases the file, stream and connection even when reading
					// fails, and a partial file stays on disk.
					try {
						byte[] buffer = new byte[8 * 1024];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					handler.post(new Runnable() {
						public void run() {
							// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
							// service context.
							startActivity(new Intent(Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							stopSelf();
						}
					});
				} catch (Exception e) {
					LogUtil.i("更新包下载失败==" + e);
					handler.post(new Runnable() {
						public void run() {
							ToastUtil.makeText(DownloadApkService.this, "更新包下载失败");
							stopSelf();
						}
					});
				}
			}
		}.start();
		// If the process dies during a download, the service is not recreated.
		return START_NOT_STICKY;
	}
}

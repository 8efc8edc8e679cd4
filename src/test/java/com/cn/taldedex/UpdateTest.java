/*
 * Tests the update check that the main screen runs when it opens. The server's version reply makes
 * a dialog show. One button only closes it. The other finishes the screen and starts
 * DownloadApkService, which fetches the file at Constant.uri and opens an installer view on it. A
 * reply marked update_ver "2" gives both buttons the download.
 */
package com.cn.taldedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.cn.taldedex.activity.ShowResourcesActivity;
import com.cn.taldedex.appContent.Constant;
import com.cn.taldedex.base.update.DownloadApkService;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update check on the main screen, its dialog and the APK download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	/**
	 * Constant.uri is static and outlives a test, so each test starts with it null; the last test
	 * checks that nothing set it.
	 */
	@Before
	public void reset() {
		Constant.uri = null;
	}

	/**
	 * Idles the main looper 100ms a pass, as TestSupport.waitFor allows, until the latest dialog
	 * is showing, and returns that dialog.
	 */
	private static Dialog dialog() throws InterruptedException {
		TestSupport.waitFor("update dialog", () -> {
			BrowseTest.settle();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerReleaseShowsDialogAndUpgradeInstallsDownloadedApk() throws Exception {
		ShowResourcesActivity a = Robolectric.buildActivity(ShowResourcesActivity.class).setup().get();
		Dialog dialog = dialog();
		List<String> texts = TestSupport.texts(dialog.getWindow().getDecorView());
		assertEquals(List.of("版本更新", "新版本：修复已知问题，优化全景播放体验。", "遗憾错过", "立即升级"), texts);

		// tvQD is the upgrade button: the click dismisses the dialog, finishes the main screen and
		// asks for the download service.
		dialog.findViewById(R.id.tvQD).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(a.isFinishing());
		Intent start = shadowOf(a).getNextStartedService();
		assertEquals(DownloadApkService.class.getName(), start.getComponent().getClassName());

		// Robolectric only records a started service, so the test builds and starts it itself with
		// the recorded Intent.
		Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.waitFor("installer", () -> {
			BrowseTest.settle();
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/VR全景.apk"));
		// The bytes served at Constant.uri must equal the file the installer Intent points at,
		// which proves the whole download was written there.
		byte[] served;
		try (InputStream in = new URL(Constant.uri).openStream()) {
			served = in.readAllBytes();
		}
		assertTrue(served.length > 0);
		assertArrayEquals(served, Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void laterButtonOnlyClosesDialog() throws Exception {
		ShowResourcesActivity a = Robolectric.buildActivity(ShowResourcesActivity.class).setup().get();
		Dialog dialog = dialog();
		dialog.findViewById(R.id.tvQX).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedService());
	}

	@Test
	public void forcedUpdateWordsButtonsOtherwiseAndBothDownload() throws Exception {
		ShowResourcesActivity a = Robolectric.buildActivity(ShowResourcesActivity.class).setup().get();
		// The normal check's dialog is dismissed first, so dialog() can only return once the
		// dialog raised by the forged reply shows.
		dialog().dismiss();
		// the server's reply as an update_ver 2 release would give it
		JSONObject reply = TestSupport.call("GET", "api/getappversion/", null, "version", "1.0");
		// update_ver "2" changes the left button's words to 去下载, and its click then downloads too
		// instead of only closing.
		reply.getJSONObject("version_info").put("update_ver", "2");
		// The reply goes straight into onFinish with the "version" tag, the same way a network
		// reply reaches the screen.
		a.onFinish(true, reply.toString(), "version");
		Dialog dialog = dialog();
		List<String> texts = TestSupport.texts(dialog.getWindow().getDecorView());
		assertEquals(List.of("去下载", "立即升级"), texts.subList(2, 4));

		dialog.findViewById(R.id.tvQX).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(a.isFinishing());
		assertEquals(DownloadApkService.class.getName(),
				shadowOf(a).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void sameLocalVersionShowsNoDialog() throws Exception {
		IApplication.localVersionName = "1.1";
		// The version reply arrives along with the rows; the sleep and extra idling give a late
		// reply time to raise a dialog before the asserts.
		BrowseTest.main(); // the version reply comes along with the rows
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(Constant.uri);
	}
}

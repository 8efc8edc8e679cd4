/*
 * Robolectric tests for caching products from the detail screen and from DetailFragment, run
 * against the shared test server. The helpers build a detail intent the way a user does, by
 * opening ShowResourcesActivity, choosing a tab and clicking a row. The tests then check several
 * things: the file written to external storage, the piccache or videocache row read through the
 * services' chaxun (wancheng, jindu, myurl), the tv_cache label, the progress bar and the static
 * Constant.ids queue. Some tests skip the UI: they feed DetailActivity.handler progress messages
 * directly, insert table rows with seed, or call FileDownloader on its own. Because Constant.ids
 * and the tables are shared static state, clearDownloads must run before each test.
 */
package com.cn.taldedex;

import static com.cn.taldedex.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.activity.MyCollectActivity;
import com.cn.taldedex.activity.ShowResourcesActivity;
import com.cn.taldedex.activity.SpecialDetailActivity;
import com.cn.taldedex.appContent.Constant;
import com.cn.taldedex.db.MySqliteOpenHelper;
import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.download.FileDownloader;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.fragment.DetailFragment;
import com.cn.taldedex.utovr.player.UtovrPlayer;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;

import java.io.File;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Downloads from the detail screen ("缓存"): file, cache tables, progress, labels, queue; list labels. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	/** The queue and the cache tables outlive a test; the device's storage is mounted. */
	@Before
	public void clean() {
		TestSupport.clearDownloads();
	}

	/** Main screen → tab → list row (1 = newest) → the Intent for DetailActivity, as the user opens it. */
	static Intent detailIntent(int tab, int listId, int row) throws Exception {
		// setup() takes the activity through create, start and resume. Idling the main looper
		// after the tab click lets that list begin loading.
		ShowResourcesActivity main = Robolectric.buildActivity(ShowResourcesActivity.class).setup().get();
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(listId);
		// The adapter must hold more than row + 1 items; for row 1 that means at least 3.
		TestSupport.waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > row + 1);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Robolectric does not launch the next activity itself, so the captured intent is returned
		// and the caller builds DetailActivity from it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	static DetailActivity openDetail(int tab, int listId, int row) throws Exception {
		return Robolectric.buildActivity(DetailActivity.class, detailIntent(tab, listId, row)).setup().get();
	}

	static String cache(DetailActivity d) {
		return ((TextView) d.findViewById(R.id.tv_cache)).getText().toString();
	}

	static ViewPager pager(DetailActivity d) {
		// The pull-to-refresh wrapper holds the real ViewPager, whose adapter and current item the
		// tests read.
		return ((PullToRefreshViewPager) d.findViewById(R.id.pull_refresh_viewpager)).getRefreshableView();
	}

	static File stored(String name) {
		// Cached files sit at the top of external storage, named after the product id, for example
		// 45.mp4.
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	@Test
	public void videoDownloadsThenPlaysFromLocalFile() throws Exception {
		// Row 1 of the video list is product 45, as the file name and the table row below show.
		DetailActivity detail = openDetail(R.id.btn_video, R.id.listView_video, 1);
		assertEquals("未缓存", cache(detail));
		detail.findViewById(R.id.rela_download).performClick();
		// The download runs off the main thread; the label changes to 已缓存 once it has finished.
		TestSupport.waitFor("cached", () -> "已缓存".equals(cache(detail)));
		waitToast(detail.getString(R.string.success));
		// The server's video is 300 KiB, so 307200 bytes.
		assertEquals(300 * 1024, stored("45.mp4").length());
		ProgressBar bar = (ProgressBar) detail.findViewById(R.id.progressBar);
		// The bar counts bytes, so a finished download leaves it at the file size.
		assertEquals(300 * 1024, bar.getProgress());
		CollectBean row = VideoCacheDateService.getInstance(detail).chaxun("45");
		// A finished row holds wancheng "1", jindu "100" (percent), and myurl as a path relative
		// to the storage folder.
		assertEquals("1", row.getWancheng());
		assertEquals("100", row.getJindu());
		assertEquals("/45.mp4", row.getMyurl());

		// A second tap on a finished item is refused with a toast; nothing new is queued.
		detail.findViewById(R.id.rela_download).performClick();
		assertEquals("当前任务已完成或者正在下载", ShadowToast.getTextOfLatestToast());

		// a tap on the shown page plays the local file now
		Intent play = DetailTest.tapPicture(detail, pager(detail));
		assertEquals(UtovrPlayer.class.getName(), play.getComponent().getClassName());
		// The player now gets the stored file's path instead of product_url.
		assertEquals(stored("45.mp4").getPath(), play.getStringExtra("path"));
	}

	/** The picture page hides "缓存" (mode 1); its click still downloads, and the queue is freed after it. */
	@Test
	public void pictureDownloadsThenNextVideoRuns() throws Exception {
		// Row 1 of the picture list is product 36.
		DetailActivity picture = openDetail(R.id.btn_fullview, R.id.listView_picture, 1);
		// performClick still runs the click listener on a view that is GONE.
		assertEquals(View.GONE, picture.findViewById(R.id.rela_download).getVisibility());
		picture.findViewById(R.id.rela_download).performClick();
		// Pictures have no cache label, so the test waits for the table to mark 36 finished.
		TestSupport.waitFor("picture stored", () -> "1".equals(PicCacheDateService.getInstance(picture).chaxun("36").getWancheng()));
		assertTrue(stored("36.jpg").length() > 0);
		assertEquals("/36.jpg", PicCacheDateService.getInstance(picture).chaxun("36").getMyurl());
		picture.findViewById(R.id.rela_download).performClick();
		assertEquals("当前任务已完成或者正在下载", ShadowToast.getTextOfLatestToast());

		// Row 2 of the video list is product 44. Its run shows that the finished picture left
		// nothing blocking the queue.
		DetailActivity video = openDetail(R.id.btn_video, R.id.listView_video, 2);
		video.findViewById(R.id.rela_download).performClick();
		TestSupport.waitFor("video cached", () -> "已缓存".equals(cache(video)));
		assertEquals(300 * 1024, stored("44.mp4").length());
	}

	/** A second item waits ("等待中") while the first runs, then runs after it. */
	@Test
	public void secondItemWaitsThenRuns() throws Exception {
		DetailActivity detail = openDetail(R.id.btn_video, R.id.listView_video, 1);
		// Starts 45, then moves to item 1, product 44, and queues it while 45 is still running.
		detail.findViewById(R.id.rela_download).performClick();
		pager(detail).setCurrentItem(1);
		assertEquals("未缓存", cache(detail));
		detail.findViewById(R.id.rela_download).performClick();

		List<String> seen = new ArrayList<String>();
		VideoCacheDateService db = VideoCacheDateService.getInstance(detail);
		// Runs main-looper tasks one at a time, for up to 15 s, so that no label change is
		// skipped. While the looper is idle the download threads have not posted yet, so the loop
		// sleeps.
		for (long end = System.currentTimeMillis() + 15000; !"已缓存".equals(cache(detail)) && System.currentTimeMillis() < end;) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
				continue;
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			String label = cache(detail);
			// Records only changes of the label, starting from 未缓存.
			if (!label.equals(seen.isEmpty() ? "未缓存" : seen.get(seen.size() - 1))) {
				seen.add(label);
				if (!label.startsWith("等待中")) { // 44 started: 45 is complete by then
					assertEquals("100", db.chaxun("45").getJindu());
				}
			}
		}
		// The first change shows 44 queued behind 45 at 0%, and the last shows it finished.
		assertEquals("等待中...0%", seen.get(0));
		assertEquals("已缓存", seen.get(seen.size() - 1));
		assertEquals("100", db.chaxun("44").getJindu());
		assertEquals(300 * 1024, stored("44.mp4").length());
	}

	/** A cached item still queued behind a running one leaves the queue when shown; the running one stays. */
	@Test
	public void shownCachedItemLeavesTheQueue() throws Exception {
		// Product 45 is already finished in the table, while the queue still holds 44 ahead of 45.
		seed("videocache", "45", "1", "100");
		Constant.ids.addAll(Arrays.asList("44", "45"));
		// Opening 45 shows it cached and removes it from Constant.ids; 44 stays.
		assertEquals("已缓存", cache(openDetail(R.id.btn_video, R.id.listView_video, 1)));
		assertEquals(Arrays.asList("44"), Constant.ids);
	}

	/** No product_url, no storage, a failing URL: each says so and leaves nothing queued. */
	@Test
	public void errorPaths() throws Exception {
		// The "list" extra holds the products the pager shows. Item 2 is the page opened from row
		// 3, so the first tap below finds its emptied product_url.
		Intent intent = detailIntent(R.id.btn_video, R.id.listView_video, 3);
		@SuppressWarnings("unchecked")
		List<CollectBean> list = (List<CollectBean>) intent.getSerializableExtra("list");
		list.get(2).setProduct_url("");
		// Item 3 gets a URL under the server's files path for a product, 999, that the errorPaths
		// comment counts as failing.
		list.get(3).setProduct_url(TestSupport.server() + "files/product/999.mp4");
		// The edited list is put back into the intent before the activity is built from it.
		intent.putExtra("list", (Serializable) list);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		View download = detail.findViewById(R.id.rela_download);
		download.performClick();
		assertEquals("下载地址不存在", ShadowToast.getTextOfLatestToast());

		pager(detail).setCurrentItem(3);
		// With storage reported as removed, the tap only shows the sdcarderror toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download.performClick();
		assertEquals(detail.getString(R.string.sdcarderror), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int attempt = 0; attempt < 2; attempt++) { // a failed item is not "正在下载": it can be retried
			// Each attempt clears earlier toasts, so waitToast has to see a new error toast from
			// that tap.
			ShadowToast.reset();
			download.performClick();
			waitToast(detail.getString(R.string.error));
		}
		assertTrue(Constant.ids.isEmpty());
	}

	/** DetailFragment, which no screen shows, on a plain activity, with this product as its argument. */
	static ActivityController<FragmentActivity> detailFragment(CollectBean bean) {
		DetailFragment f = new DetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("bean", bean);
		f.setArguments(args);
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		// executePendingTransactions runs the commit now, so the fragment's views exist before
		// rela_download is looked up.
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		// Every call starts the download at once.
		c.get().findViewById(R.id.rela_download).performClick();
		return c;
	}

	/** Its 缓存 stores the file and the storage folder in the row; a download still running when the page goes stops. */
	@Test
	public void detailFragmentDownloadsAndStopsWhenLeft() throws Exception {
		List<CollectBean> videos = TestSupport.products("2");
		FragmentActivity host = detailFragment(videos.get(0)).get();
		waitToast(host.getString(R.string.success));
		assertEquals(300 * 1024, stored("45.mp4").length());
		// The fragment stores the storage folder's path in the bean's myurl, not "/45.mp4" as
		// DetailActivity does.
		assertEquals(Environment.getExternalStorageDirectory().getPath(), videos.get(0).getMyurl()); // as stored

		// a server that sends 8 of 16 bytes, then 4 once the page is left, then the rest
		CountDownLatch left = new CountDownLatch(1);
		// Port 0 takes any free port; the product URL below points at it.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
				// Announces 16 bytes but sends 8, so the client stops at 8 / 16 = 50%.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 16\r\n\r\n12345678".getBytes());
				out.flush();
				// Holds the next bytes until the page has been destroyed.
				left.await();
				out.write("1234".getBytes());
				out.flush();
				Thread.sleep(300);
				out.write("5678".getBytes());
			} catch (Exception e) {
				// the client has gone
			}
		}).start();
		videos.get(1).setProduct_url("http://127.0.0.1:" + server.getLocalPort() + "/44.mp4");
		ActivityController<FragmentActivity> page = detailFragment(videos.get(1));
		TextView percent = (TextView) page.get().findViewById(R.id.tv_download);
		TestSupport.waitFor("half", () -> "50%".equals(percent.getText().toString()));
		// Takes the host activity through pause, stop and destroy while the download is still
		// waiting for data.
		page.pause().stop().destroy();
		left.countDown();
		VideoCacheDateService db = VideoCacheDateService.getInstance(host);
		// wancheng "0" marks the row as stopped before it finished.
		TestSupport.waitFor("stopped", () -> "0".equals(db.chaxun("44").getWancheng()));
		// 12 bytes = the 8 sent before the page left plus the 4 sent after it; the last 4, sent
		// 300 ms later, never reach the file.
		assertEquals(12, stored("44.mp4").length());
		server.close();
	}

	/** The bar's share of the file, truncated, shows as the percent; the head's percent goes to the table. */
	@Test
	public void progressToPercent() throws Exception {
		DetailActivity detail = openDetail(R.id.btn_video, R.id.listView_video, 1);
		// The real download creates 45's table row that the handler messages update.
		detail.findViewById(R.id.rela_download).performClick(); // the row and the queue entry for 45
		TestSupport.waitFor("downloaded", () -> "已缓存".equals(cache(detail)));
		ProgressBar bar = (ProgressBar) detail.findViewById(R.id.progressBar);
		// With a max of 2048, 512 gives 512 / 2048 = 25%, and 2047 gives 99.95%, truncated to 99.
		bar.setMax(2048);
		// The run has ended and 45 has left the queue, so it is added back for the final message
		// to remove.
		Constant.ids.add("45");
		// Each case is the size sent, then the expected label, then the jindu stored. At 0 the
		// label reads 缓存中, and at 2048 it reads 已缓存.
		String[][] cases = { { "0", "缓存中", "0" }, { "512", "25%", "25" }, { "2047", "99%", "99" }, { "2048", "已缓存", "100" } };
		for (String[] c : cases) {
			progress(detail, "45", Integer.parseInt(c[0]));
			assertEquals(c[1], cache(detail));
			assertEquals(c[2], VideoCacheDateService.getInstance(detail).chaxun("45").getJindu());
		}
		// The message at full size toasts success and empties the queue.
		assertEquals(detail.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertTrue(Constant.ids.isEmpty());
	}

	private static void progress(DetailActivity d, String id, int size) {
		// Message 1 with size, id and mode "2" is passed to handleMessage directly, so it runs at
		// once instead of through the looper.
		Message msg = d.handler.obtainMessage(1);
		msg.getData().putInt("size", size);
		msg.getData().putString("id", id);
		msg.getData().putString("mode", "2");
		d.handler.handleMessage(msg);
	}

	/** <id><extension of the URL>; without an extension the picture table decides (.jpg) or it is .mp4. */
	@Test
	public void fileNameFromIdAndUrl() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		String base = TestSupport.server();
		// The URL ends in .jpg, so product 77 is stored as 77.jpg.
		new FileDownloader(IApplication.getInstance(), base + "files/product/3.jpg", dir, "77", 1).download(null);
		assertTrue(new File(dir, "77.jpg").length() > 0);
		// 78 has a piccache row and 79 has none, so of the two extensionless URLs below, 78
		// becomes .jpg and 79 becomes .mp4.
		seed("piccache", "78", null, null);
		new FileDownloader(IApplication.getInstance(), base + "api/category/list/", dir, "78", 1).download(null);
		new FileDownloader(IApplication.getInstance(), base + "api/category/list/", dir, "79", 1).download(null);
		assertTrue(new File(dir, "78.jpg").exists());
		assertTrue(new File(dir, "79.mp4").exists());
	}

	/**
	 * Writes a raw row through the shared helper; a null argument is stored as SQL NULL.
	 */
	private static void seed(String table, String id, String wancheng, String jindu) {
		ContentValues v = new ContentValues();
		v.put("pid", id);
		v.put("wancheng", wancheng);
		v.put("jindu", jindu);
		MySqliteOpenHelper.getInstance(IApplication.getInstance()).getWritableDatabase().insert(table, null, v);
	}

	/** The labels ("#…/state") of the first rows of a list, after the rows arrived. */
	private static List<String> labels(ListView list, int rows) throws InterruptedException {
		// Waits for more than rows items, because reading starts at index 1, not 0.
		TestSupport.waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > rows);
		List<String> out = new ArrayList<String>();
		for (int i = 1; i <= rows; i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.addr)).getText().toString().replaceAll(".*/ ?", ""));
		}
		return out;
	}

	@Test
	public void listsShowCacheStateFromTables() throws Exception {
		// wancheng "1" shows 已缓存, "2" shows 下载中 and "0" shows 未缓存. Product 33 has no row and also
		// shows 未缓存.
		seed("piccache", "36", "1", null);
		seed("piccache", "35", "2", null);
		seed("piccache", "34", "0", null);
		seed("videocache", "45", "1", "100");
		seed("videocache", "44", "2", "50");
		seed("videocache", "43", "0", "0");
		List<String> expected = Arrays.asList("已缓存", "下载中", "未缓存", "未缓存");

		// The picture tab is read without a click, so it is the screen's starting list.
		ShowResourcesActivity main = Robolectric.buildActivity(ShowResourcesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, labels((ListView) main.findViewById(R.id.listView_picture), 4));
		main.findViewById(R.id.btn_video).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, labels((ListView) main.findViewById(R.id.listView_video), 4));

		Intent topic = new Intent(main, SpecialDetailActivity.class).putExtra("categoryi_id", "4").putExtra("titleName", "极限运动");
		SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, topic).setup().get();
		List<String> topicLabels = labels((ListView) special.findViewById(R.id.listView), 7);
		assertEquals(expected.subList(0, 3), topicLabels.subList(0, 3)); // 45, 44, 43
		assertEquals(expected, topicLabels.subList(3, 7)); // 36, 35, 34, 33

		TestSupport.signIn();
		String token = IApplication.getInstance().getStrValue("token");
		// Posted oldest first, so the favourites list, newest first, reads 45, 44, 36, 35, 34, 33.
		for (String id : new String[] { "33", "34", "35", "36", "44", "45" }) { // newest first: 45, 44, 36, ...
			TestSupport.call("POST", "api/favorite/product/" + id + "/", token);
		}
		MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		assertEquals(Arrays.asList("已缓存", "下载中", "已缓存", "下载中", "未缓存", "未缓存"),
				labels((ListView) mine.findViewById(R.id.listView_collect), 6));
	}
}

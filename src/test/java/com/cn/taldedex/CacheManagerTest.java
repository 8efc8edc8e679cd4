/*
 * Drives the cache manager screen under Robolectric against the test server, which starts once per
 * class, with the download tables cleared before each test. Most tests first download an item
 * through the detail screen's download button and poll until Constant.ids is empty. They then open
 * the manager from settings and check its rows, edit mode, deletes and row taps. The helpers read
 * the list's sibling no-data view, and they build the first data row straight from the adapter so
 * that it reflects the current edit state.
 */
package com.cn.taldedex;

import static com.cn.taldedex.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.taldedex.activity.CacheManagerActivity;
import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.appContent.Constant;
import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.db.VideoCacheDateService;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cache manager (settings → "我的缓存"): picture and video tabs, edit, delete, open, empty states. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	/**
	 * Cache rows and stored files outlive a test, so each test starts with no downloads.
	 */
	@Before
	public void clean() {
		TestSupport.clearDownloads();
	}

	/**
	 * True only when the no-data view shows and the list is hidden. It looks up rela_noDate in the
	 * list's parent, so the two views must stay siblings.
	 */
	private static boolean empty(ListView list) {
		View noData = ((View) list.getParent()).findViewById(R.id.rela_noDate);
		return noData.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE;
	}

	/** The first row as the list draws it. */
	private static View row(ListView list) {
		// Position 1 skips the header at position 0. A null convertView makes the adapter inflate
		// a fresh row, so the row shows the current edit flag rather than a recycled view.
		return list.getAdapter().getView(1, null, list);
	}

	/** "编辑" before the video tab was opened: the tab then opens in edit mode. */
	@Test
	public void editBeforeTheVideoTabOpens() throws Exception {
		// Downloading the video at index 1 gives the video tab a row to check.
		DownloadTest.openDetail(R.id.btn_video, R.id.listView_video, 1).findViewById(R.id.rela_download).performClick();
		TestSupport.waitFor("downloaded", () -> Constant.ids.isEmpty());
		CacheManagerActivity manager = TestSupport.fromSettings(R.id.lin_Mycache, CacheManagerActivity.class);
		// The picture tab is shown here, so edit mode is switched on before the video tab has ever
		// been built.
		click(manager.findViewById(R.id.tv_ok));
		click(manager.findViewById(R.id.btn_video));
		assertEquals(View.VISIBLE, row((ListView) manager.findViewById(R.id.listView_video)).findViewById(R.id.img_delete).getVisibility());
	}

	/** "编辑" tapped offline only says so; once the network is back, it can be tapped again. */
	@Test
	public void editOfflineThenBackOnline() {
		// The current network info is kept so that it can be restored after it is cleared.
		ConnectivityManager cm = (ConnectivityManager) IApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		ActivityController<CacheManagerActivity> opened = Robolectric.buildActivity(CacheManagerActivity.class).setup();
		TextView edit = (TextView) opened.get().findViewById(R.id.tv_ok);
		// With no active network info, the app sees itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(edit);
		assertEquals("网络出现异常", ShadowToast.getTextOfLatestToast());
		assertEquals("编辑", edit.getText().toString());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The offline refusal must not leave the button disabled.
		assertTrue(edit.isClickable());
		click(edit);
		assertEquals("完成", edit.getText().toString());
	}

	@Test
	public void listsEditDeleteAndOpen() throws Exception {
		// Index 1 of each list is the picture with id 36 and the video with id 45, the ids that
		// the cache lookups and file names below rely on.
		for (int tab : new int[] { R.id.btn_fullview, R.id.btn_video }) { // picture 36, video 45
			DetailActivity detail = DownloadTest.openDetail(tab, tab == R.id.btn_video ? R.id.listView_video : R.id.listView_picture, 1);
			detail.findViewById(R.id.rela_download).performClick();
			TestSupport.waitFor("downloaded", () -> Constant.ids.isEmpty());
		}
		// The titles come from the cache tables by id, so the rows are checked against what the
		// download stored.
		String picTitle = PicCacheDateService.getInstance(IApplication.getInstance()).chaxun("36").getTitle();
		String videoTitle = VideoCacheDateService.getInstance(IApplication.getInstance()).chaxun("45").getTitle();

		CacheManagerActivity manager = TestSupport.fromSettings(R.id.lin_Mycache, CacheManagerActivity.class);
		ListView pictures = (ListView) manager.findViewById(R.id.listView_picture);
		List<String> texts = TestSupport.texts(row(pictures));
		assertTrue(texts.contains(picTitle));
		// The last text is passed as the message, so a failure shows the actual status line.
		assertTrue(texts.get(texts.size() - 1), texts.get(texts.size() - 1).endsWith("/已缓存"));
		click(manager.findViewById(R.id.btn_video));
		ListView videos = (ListView) manager.findViewById(R.id.listView_video);
		texts = TestSupport.texts(row(videos));
		assertTrue(texts.contains(videoTitle));
		assertTrue(texts.get(texts.size() - 1), texts.get(texts.size() - 1).endsWith("/已缓存"));
		// Before edit mode, the delete icon is hidden.
		assertEquals(View.GONE, row(videos).findViewById(R.id.img_delete).getVisibility());

		// a row opens the detail screen of that item
		pictures.performItemClick(row(pictures), 1, 1);
		Intent open = shadowOf(manager).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		// A picture row opens the detail screen with mode "1".
		assertEquals("1", open.getStringExtra("mode"));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		assertEquals(picTitle, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

		// "编辑" shows the delete icons on both tabs; a delete removes the row and the file
		TextView edit = (TextView) manager.findViewById(R.id.tv_ok);
		click(edit);
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, row(pictures).findViewById(R.id.img_delete).getVisibility());
		assertEquals(View.VISIBLE, row(videos).findViewById(R.id.img_delete).getVisibility());
		click(row(videos).findViewById(R.id.img_delete));
		assertTrue(empty(videos));
		assertFalse(DownloadTest.stored("45.mp4").exists());
		// After a delete, the lookup still returns a bean, but with a null id.
		assertEquals(null, VideoCacheDateService.getInstance(manager).chaxun("45").getId());
		click(manager.findViewById(R.id.btn_fullview));
		// Deleting the video left the picture's file in place.
		assertTrue(DownloadTest.stored("36.jpg").exists());
		click(row(pictures).findViewById(R.id.img_delete));
		assertTrue(empty(pictures));
		assertFalse(DownloadTest.stored("36.jpg").exists());
		click(edit);
		assertEquals("编辑", edit.getText().toString());
	}
}

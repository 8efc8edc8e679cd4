package com.cn.taldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.activity.SettingsActivity;
import com.cn.taldedex.activity.ShowResourcesActivity;
import com.cn.taldedex.activity.SpecialDetailActivity;
import com.cn.taldedex.base.BaseFragment;
import com.cn.taldedex.fragment.FindMoreFragment2;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.entity.CollectBean;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, the panorama and video lists and discover. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	/** Rows show the cache tables' state, which outlives a test. */
	@Before
	public void clean() {
		TestSupport.clearDownloads();
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void until(String what, View root, String text) throws InterruptedException {
		TestSupport.waitFor(what, () -> {
			settle();
			return TestSupport.texts(root).contains(text);
		});
	}

	/** The main screen with the panorama tab's first rows shown. */
	static ShowResourcesActivity main() throws InterruptedException {
		return mainController().get();
	}

	static ActivityController<ShowResourcesActivity> mainController() throws InterruptedException {
		ActivityController<ShowResourcesActivity> c = Robolectric.buildActivity(ShowResourcesActivity.class).setup();
		until("panorama rows", c.get().findViewById(R.id.listView_picture), "热气球");
		return c;
	}

	/** A finger drag on a view from (x0, y0) to (x1, y1) in 50ms. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Pulls a list down from its top by 300px, lets go and waits until the refresh is done. */
	static void refresh(View list) throws InterruptedException {
		drag(list, 50, 10, 50, 310);
		assertTrue(TestSupport.texts(list).contains("正在刷新"));
		TestSupport.waitFor("refresh done", () -> {
			settle();
			return !TestSupport.texts(list).contains("正在刷新");
		});
	}

	/** Taps the list row of the data item at index (the refresh header is position 0). */
	static Intent tapRow(Activity from, ListView list, int index) {
		int pos = index + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Scrolls to the end (loading page 2, the last) until rows items show, last at the end with no footer. */
	static void lastPage(ListView list, int rows, String last) throws InterruptedException {
		list.setSelection(list.getCount() - 2);
		TestSupport.waitFor("page 2", () -> {
			settle();
			return list.getCount() == rows + 1;
		});
		list.setSelection(list.getCount() - 1);
		settle();
		assertEquals(last, TestSupport.texts(list).get(TestSupport.texts(list).size() - 2));
		assertEquals(0, list.getFooterViewsCount()); // end of list: no more loading
		list.setSelection(0);
		settle();
	}

	/** The fragment the main screen added last to its content frame (the tab opened last). */
	static BaseFragment shown(ShowResourcesActivity a) {
		return (BaseFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	/** Pulls a list down and the network answers the pull with this reply: the pull has ended. */
	static void pullAnswered(View list, BaseFragment f, boolean ok, String reply, String tag) {
		drag(list, 50, 10, 50, 310);
		assertTrue(TestSupport.texts(list).contains("正在刷新"));
		f.onFinish(ok, reply, tag);
		assertFalse(TestSupport.texts(list).contains("正在刷新"));
	}

	/** A finger held on the item for 800ms, then lifted. */
	static void longPress(View list, View item) {
		long t = SystemClock.uptimeMillis();
		float x = item.getLeft() + 20, y = item.getTop() + 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	@Test
	public void tabsSwitchFragmentsMenuOpensSettingsBackLeaves() throws Exception {
		ShowResourcesActivity a = main();
		View root = a.getWindow().getDecorView();
		Button pictures = (Button) a.findViewById(R.id.btn_fullview);
		Button videos = (Button) a.findViewById(R.id.btn_video);

		videos.performClick();
		until("video rows", root, "漂流");
		assertFalse(TestSupport.texts(root).contains("热气球"));
		assertEquals(0xffffffff, videos.getCurrentTextColor());
		assertEquals(0xff999999, pictures.getCurrentTextColor());

		a.findViewById(R.id.btn_findmore).performClick();
		until("topics", root, "#城市夜景");
		assertFalse(TestSupport.texts(root).contains("漂流"));

		pictures.performClick();
		settle();
		assertTrue(TestSupport.texts(root).contains("热气球"));
		assertFalse(TestSupport.texts(root).contains("#城市夜景"));

		a.findViewById(R.id.left_menu).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void panoramaPagesRefreshesOpensAndDimsRows() throws Exception {
		ShowResourcesActivity a = main();
		ListView list = (ListView) a.findViewById(R.id.listView_picture);
		assertEquals(List.of("热气球", "#极限运动/未缓存"), TestSupport.texts(list).subList(0, 2));
		assertEquals(30, list.getAdapter().getCount() - 2); // header and the load-more footer
		assertEquals(1, list.getFooterViewsCount());

		refresh(list);
		assertEquals(30, list.getAdapter().getCount() - 2);

		a.findViewById(R.id.btn_video).performClick(); // the video list is seen meanwhile
		until("video rows", a.getWindow().getDecorView(), "漂流");
		a.findViewById(R.id.btn_fullview).performClick();
		settle();
		lastPage(list, 36, "外滩夜色");

		View row = list.getChildAt(1);
		View overlay = row.findViewById(R.id.re_bright);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, row.getTop() + 20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(View.GONE, overlay.getVisibility()); // long press: undimmed
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, row.getTop() + 20, 0));
		assertEquals(View.VISIBLE, overlay.getVisibility()); // released: dimmed again
		settle();
		assertNull(shadowOf(a).getNextStartedActivity()); // a long press opens nothing

		Intent detail = tapRow(a, list, 1);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("position"));
		assertEquals(36, ((List<?>) detail.getSerializableExtra("list")).size());
		assertEquals("跑酷", TestSupport.texts(Robolectric.buildActivity(DetailActivity.class, detail).setup()
				.get().findViewById(R.id.tv_title)).get(0));
	}

	@Test
	public void videoRowsShowCacheStateAfterRefresh() throws Exception {
		ActivityController<ShowResourcesActivity> main = mainController();
		ShowResourcesActivity a = main.get();
		a.findViewById(R.id.btn_video).performClick();
		settle();
		ListView list = (ListView) a.findViewById(R.id.listView_video);
		until("video rows", list, "漂流");
		assertEquals(List.of("漂流", "#极限运动/04:02/未缓存", "过山车", "#极限运动/01:56/未缓存"),
				TestSupport.texts(list).subList(0, 4));
		assertEquals(30, list.getCount() - 2); // header and the load-more footer
		assertEquals(1, list.getFooterViewsCount());

		// the download of 45 is done, the one of 44 at 40% (as DetailActivity stores them)
		VideoCacheDateService cache = VideoCacheDateService.getInstance(a);
		for (int i = 0; i < 2; i++) {
			CollectBean bean = (CollectBean) list.getItemAtPosition(i + 1);
			bean.setJindu(i == 0 ? "100" : "40");
			cache.InsertMyVideoCache(bean);
			TestSupport.waitFor("cache row", () -> cache.chaxun(bean.getId()).getJindu() != null);
		}
		refresh(list);
		assertEquals(List.of("漂流", "#极限运动/04:02/已缓存", "过山车", "#极限运动/01:56/下载中"),
				TestSupport.texts(list).subList(0, 4));
		TestSupport.clearDownloads();

		Intent detail = tapRow(a, list, 0);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("mode"));
		lastPage(list, 33, "云海日出");

		// back on the main screen (from settings, say) twice: no page is added again
		for (int i = 0; i < 2; i++) {
			main.pause().stop().restart().start().resume();
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
				settle();
			}
		}
		assertEquals(33, list.getCount() - 1);
	}

	@Test
	public void discoverTopicsRefreshAndOpenTopicThenProduct() throws Exception {
		ShowResourcesActivity a = main();
		a.findViewById(R.id.btn_findmore).performClick();
		settle();
		View pull = a.findViewById(R.id.pull_to_refresh_grid);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		until("topics", grid, "#城市夜景");
		assertEquals(List.of("#城市夜景", "#自然风光"), TestSupport.texts(grid).subList(0, 2));

		refresh(pull);
		assertEquals(5, grid.getCount());
		longPress(grid, grid.getChildAt(1));
		assertNull(shadowOf(a).getNextStartedActivity());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent topic = shadowOf(a).getNextStartedActivity();
		assertEquals(SpecialDetailActivity.class.getName(), topic.getComponent().getClassName());
		SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, topic).setup().get();
		ListView products = (ListView) special.findViewById(R.id.listView);
		until("topic products", products, "海边日落");
		assertEquals("自然风光", ((TextView) special.findViewById(R.id.title)).getText().toString());
		assertEquals(30, products.getCount() - 2); // header and the load-more footer
		assertEquals(1, products.getFooterViewsCount());

		Intent detail = tapRow(special, products, 0);
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
		assertEquals("海边日落", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("#自然风光/04:20", ((TextView) d.findViewById(R.id.tv_tag)).getText().toString());
		// swiped on to the topic's first picture, the page shows a picture's tag and no 缓存
		DownloadTest.pager(d).setCurrentItem(2);
		assertEquals("冰川湖泊", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("#自然风光", ((TextView) d.findViewById(R.id.tv_tag)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.rela_download).getVisibility());
		lastPage(products, 36, "云海日出");
	}

	@Test
	public void emptyTopicShowsNoRowsAndNoMore() throws Exception {
		Intent intent = new Intent().putExtra("categoryi_id", "5").putExtra("titleName", "海底世界");
		SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup().get();
		ListView products = (ListView) special.findViewById(R.id.listView);
		until("load-more footer", products, "加载更多");
		assertEquals(List.of("加载更多"), TestSupport.texts(products));
		products.findViewById(R.id.slv_footer).performClick();
		assertEquals("没有更多商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedRequestToastsAndLeavesListEmpty() throws Exception {
		// a topic the server has no route for: it answers HTTP 404
		Intent intent = new Intent().putExtra("categoryi_id", "none").putExtra("titleName", "?");
		SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup().get();
		TestSupport.waitFor("failure toast", () -> {
			settle();
			return "网络请求失败".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(0, ((ListView) special.findViewById(R.id.listView)).getCount() - 1);
	}

	/** A pull answered by another code, a failure or no pages ends, on each tab; a failed one leaves no rows. */
	@Test
	public void pullsEndWhateverTheReply() throws Exception {
		ShowResourcesActivity a = main();
		ListView pictures = (ListView) a.findViewById(R.id.listView_picture);
		pullAnswered(pictures, shown(a), true, "{\"code\":\"104\"}", "piclist");
		assertEquals(2, pictures.getCount()); // header and footer: the list was told its rows went
		a.findViewById(R.id.btn_video).performClick();
		settle();
		ListView videos = (ListView) a.findViewById(R.id.listView_video);
		until("video rows", videos, "漂流");
		pullAnswered(videos, shown(a), false, "", "videolist");
		assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, videos.getCount());
		a.findViewById(R.id.btn_findmore).performClick();
		settle();
		View pull = a.findViewById(R.id.pull_to_refresh_grid);
		until("topics", pull, "#城市夜景");
		pullAnswered(pull, shown(a), true, "{\"code\":\"100\",\"page\":{\"total_page\":\"0\"}}", "findmore");
		pullAnswered(pull, shown(a), true, "{\"code\":\"104\"}", "findmore");
	}

	/** FindMoreFragment2, which no screen shows, in the main screen's frame: topics two a row; a failed pull. */
	@Test
	public void topicListTwoARowFailedPullEnds() throws Exception {
		ShowResourcesActivity a = main();
		FindMoreFragment2 f = new FindMoreFragment2();
		a.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) a.findViewById(R.id.listview_findmore);
		until("topics", list, "#海底世界");
		assertEquals(List.of("#城市夜景", "#自然风光", "#名胜古迹", "#极限运动", "#海底世界"), TestSupport.texts(list));
		assertEquals(4, list.getCount()); // the header and three rows
		pullAnswered(list, f, false, "", "findmore");
		assertEquals(1, list.getCount());
	}
}

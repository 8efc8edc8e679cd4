/*
 * Robolectric tests that drive the detail screen against the test server, which TestSupport.server
 * starts once per class; stored downloads are cleared before each test. Expected titles, tags,
 * counts and descriptions come from the server's own product list, fetched with TestSupport.call,
 * and are compared with what the screen shows. The pager is moved with BrowseTest's simulated
 * drags, and more rows are loaded by pulling past the last page. A tap on a page's picture goes
 * through the mobile-network warning dialog, and the test then checks which activity the screen
 * starts.
 */
package com.cn.taldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.activity.PhotoViewerActivity;
import com.cn.taldedex.activity.SpecialDetailActivity;
import com.cn.taldedex.adapter.MyViewPagerAadpter;
import com.cn.taldedex.utovr.player.UtovrPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The detail screen opened from the lists. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	@Before
	public void clean() {
		TestSupport.clearDownloads();
	}

	/**
	 * Casts to TextView without checking the type, so the id must name a text view in the
	 * activity's layout.
	 */
	private static String text(DetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Title, tag, counts and description shown for a product of the server's list. */
	private static void assertShows(DetailActivity d, JSONObject p, String tag) throws Exception {
		// Every expected value is read with getString, so even the counts are compared as the
		// exact text the screen shows.
		assertEquals(p.getString("title"), text(d, R.id.tv_title));
		assertEquals(tag, text(d, R.id.tv_tag));
		assertEquals(p.getString("favorite_count"), text(d, R.id.tv_collect));
		assertEquals(p.getString("comments_count"), text(d, R.id.tv_commen));
		assertEquals(p.getString("shared_count"), text(d, R.id.tv_share));
		assertEquals(p.getString("description"), text(d, R.id.describe));
	}

	/** Swipes the pager right to left, as a finger moving to the next page. */
	private static void swipe(View pull) {
		// Starts at the same point (280, 200) that pullTaken uses for its ACTION_DOWN; settle then
		// lets the pager finish its scroll before anything is read.
		BrowseTest.drag(pull, 280, 200, 30, 200);
		BrowseTest.settle();
	}

	/** Taps the picture of the page the pager shows; on a mobile network goes on past the warning. */
	static Intent tapPicture(DetailActivity d, ViewPager vp) {
		// Each page labels itself "position/total" in tv_count, so the prefix for current item 30
		// is "31/". The slash keeps "1/" from matching "11/36".
		String count = (vp.getCurrentItem() + 1) + "/";
		// The pager keeps only a few pages as child views, and a child's index need not equal its
		// item index, so the page is found by its label.
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i);
			if (((TextView) page.findViewById(R.id.tv_count)).getText().toString().startsWith(count)) {
				page.findViewById(R.id.vr_imge).performClick();
			}
		}
		// The helper needs the warning to appear; with no dialog shown, the lookups below fail
		// before any activity is read.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("当前网络是3G/4G，建议您使用wifi", ((TextView) warning.findViewById(R.id.alert_dialog_msg)).getText());
		warning.findViewById(R.id.alert_dialog_neg).performClick(); // 继续
		// Returns the intent that the screen started after the warning, taking it out of the
		// shadow's queue of started activities.
		return shadowOf(d).getNextStartedActivity();
	}

	@Test
	public void photosSwipeLoadNextPageAndOpenSharePage() throws Exception {
		// Row 1 of the picture list, which is mode 1.
		DetailActivity d = DownloadTest.openDetail(R.id.btn_fullview, R.id.listView_picture, 1);
		View pull = d.findViewById(R.id.pull_refresh_viewpager);
		ViewPager vp = DownloadTest.pager(d);
		// Page 1 of mode 1 with 30 per page, fetched directly so the expected values do not depend
		// on the app's parsing.
		JSONArray page1 = TestSupport.call("GET", "api/product/list/", null, "mode", "1", "page", "1", "num", "30")
				.getJSONArray("contents");
		assertShows(d, page1.getJSONObject(0), "#极限运动");

		swipe(pull);
		assertEquals(1, vp.getCurrentItem());
		assertShows(d, page1.getJSONObject(1), "#极限运动");

		// Jumps straight to item 29, without smooth scrolling.
		vp.setCurrentItem(29, false); // as 28 more swipes: the last loaded page
		BrowseTest.settle();
		// Page 1 alone fills the adapter with 30 items.
		assertEquals(30, vp.getAdapter().getCount());
		swipe(pull); // pulling past it loads page 2
		// Page 2 arrives on a background request. Settling inside the wait lets the main looper
		// append it, which grows the count from 30 to 36.
		TestSupport.waitFor("page 2", () -> {
			BrowseTest.settle();
			return vp.getAdapter().getCount() == 36;
		});
		swipe(pull);
		// With the new items in place, the same swipe now lands on item 30, the first product of
		// page 2.
		assertEquals(30, vp.getCurrentItem());
		JSONObject next = TestSupport.call("GET", "api/product/list/", null, "mode", "1", "page", "2", "num", "30")
				.getJSONArray("contents").getJSONObject(0);
		assertShows(d, next, "#城市夜景");

		// A mode-1 product opens PhotoViewerActivity with its share_url in "url", and the viewer
		// loads that address into its WebView.
		Intent photo = tapPicture(d, vp);
		assertEquals(PhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(next.getString("share_url"), photo.getStringExtra("url"));
		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, photo).setup().get();
		WebView web = (WebView) viewer.findViewById(R.id.photo_webview);
		assertEquals(next.getString("share_url"), shadowOf(web).getLastLoadedUrl());
	}

	/** Whether a new pull past the last page is taken (the pager follows the finger); the finger is then lifted off. */
	private static boolean pullTaken(View pull, View pager) {
		// All three events use t as both down time and event time; only the action and the x
		// position change.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
		// A negative translationX means the pull view moved the pager with the finger going left,
		// which it does only while it takes a new pull.
		boolean taken = pager.getTranslationX() < 0;
		// ACTION_CANCEL ends the gesture without releasing the finger at the pulled position.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, 200, 0));
		return taken;
	}

	/** A topic's next page refused (the topic is gone: code 104) still ends the pull. */
	@Test
	public void refusedTopicPageEndsThePull() throws Exception {
		// Topic 2 of the list screen, with the extras under the keys as spelled here.
		Intent topic = new Intent().putExtra("categoryi_id", "2").putExtra("titleName", "自然风光");
		SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, topic).setup().get();
		ListView products = (ListView) special.findViewById(R.id.listView);
		BrowseTest.until("topic products", products, "海边日落");
		products.performItemClick(null, 30, 30); // the last product of page 1
		// Swaps the intent's "url" for a category path, so the next page is asked for there rather
		// than from the topic's own list.
		Intent open = shadowOf(special).getNextStartedActivity().putExtra("url", "api/product/category/99/list/");
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		View pull = d.findViewById(R.id.pull_refresh_viewpager);
		swipe(pull); // past the last page: asks for page 2
		// pullTaken is retried until a fresh pull is taken, which shows that the refused request
		// released the first one.
		TestSupport.waitFor("pull ended", () -> pullTaken(pull, DownloadTest.pager(d)));
		// Nothing was appended, so the pager still holds page 1's 30 items.
		assertEquals(30, DownloadTest.pager(d).getAdapter().getCount());
	}

	@Test
	public void videoShowsLengthAndOpensPlayerOnStream() throws Exception {
		DetailActivity d = DownloadTest.openDetail(R.id.btn_video, R.id.listView_video, 1);
		ViewPager vp = DownloadTest.pager(d);
		JSONObject p = TestSupport.call("GET", "api/product/list/", null, "mode", "2", "page", "1", "num", "30")
				.getJSONArray("contents").getJSONObject(0);
		// A video's tag adds its length after a slash, here 04:02.
		assertShows(d, p, "#极限运动/04:02");
		assertEquals("未缓存", text(d, R.id.tv_cache));
		assertEquals(View.VISIBLE, d.findViewById(R.id.rela_download).getVisibility());

		// With no local file, the tap plays the stream: UtovrPlayer gets product_url as "path",
		// the title as "titleName" and no "type".
		Intent play = tapPicture(d, vp);
		assertEquals(UtovrPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(p.getString("product_url"), play.getStringExtra("path"));
		assertEquals("漂流", play.getStringExtra("titleName"));
		assertNull(play.getStringExtra("type"));
	}

	/** MyViewPagerAadpter, which no screen uses: its first page counts 1 of the total. */
	@Test
	public void viewPagerAdapterCountsFromOne() throws Exception {
		// Built directly from mode-1 products with a total of "36" and a last argument of "0".
		MyViewPagerAadpter pages = new MyViewPagerAadpter(TestSupport.products("1"), RuntimeEnvironment.getApplication(), "36", "0");
		View first = (View) pages.instantiateItem(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
		// Item 0 reads "1/36": the position plus one, over the total passed in.
		assertEquals("1/36", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
	}
}

/*
 * Robolectric tests for the two lists reached from settings, the favourites and the user's own
 * comments. Each list is filled through the server API with TestSupport.call before the screen
 * opens, and its rows are then compared by index with what the API returns. The helpers go through
 * the list's HeaderViewListAdapter. rows() counts only the wrapped data rows, row() lays the list
 * out and skips the header child, and loadMore() clicks the footer, which is the adapter's last
 * view. The tests cover 30-row first pages, the footer vanishing at the end, pull-to-refresh,
 * refused replies after logout, deleting in edit mode, the empty state and opening a row's detail.
 */
package com.cn.taldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.activity.MyCollectActivity;
import com.cn.taldedex.activity.MyRemarkActivity;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.view.SingleLayoutListView;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My favourites (MyCollectActivity) and my comments (MyRemarkActivity), opened from settings. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	private static int rows(SingleLayoutListView list) {
		// Before the first reply there is no adapter, so the count is 0. After that, the outer
		// adapter counts the header and the footer too. For example, one header, 30 rows and a
		// footer give getCount 32, while the wrapped adapter gives 30.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Data row i as the list shows it (laid out). */
	private static View row(SingleLayoutListView list, int i) {
		// Idling 20 ms lets pending layout and posted work run, so that the children exist before
		// they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// The child index is the adapter position (i + 1 because of the header) minus the first
		// visible position. For example, row 0 with the list at the top is child 1.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	private static void loadMore(SingleLayoutListView list) {
		// In a HeaderViewListAdapter the last position is the footer, and its getView returns the
		// footer view itself, so clicking that view asks for the next page.
		ListAdapter all = list.getAdapter();
		all.getView(all.getCount() - 1, null, list).performClick();
	}

	private static JSONArray favourites(String token) throws Exception {
		// Asking for up to 100 items returns every favourite in one reply, which is the array that
		// the tests compare with the list row by row.
		return TestSupport.call("GET", "api/favorite/list/", token, "num", "100").getJSONArray("contents");
	}

	@Test
	public void myFavouritesPageToTheEndAndPullToRefresh() throws Exception {
		TestSupport.signIn();
		String token = IApplication.getInstance().getStrValue("token");
		StringBuilder ids = new StringBuilder("1");
		// Ids 1 to 31 give one more favourite than the 30-row first page, so the second page holds
		// exactly one row.
		for (int i = 2; i <= 31; i++) {
			ids.append(',').append(i);
		}
		TestSupport.call("POST", "api/favorite/product/", token, "ids", ids.toString());
		JSONArray mine = favourites(token);

		MyCollectActivity activity = TestSupport.fromSettings(R.id.lin_MyCollect, MyCollectActivity.class);
		SingleLayoutListView list = (SingleLayoutListView) activity.findViewById(R.id.listView_collect);
		TestSupport.waitFor("first page", () -> rows(list) == 30);
		assertTrue(TestSupport.texts(row(list, 0)).contains(mine.getJSONObject(0).getString("title")));
		// One footer while more pages remain.
		assertEquals(1, list.getFooterViewsCount());

		// a row's detail and its comments (one page) between the pages leave this list's end alone
		TestSupport.call("POST", "api/comment/product/" + mine.getJSONObject(0).getString("id") + "/", token, "content", "好");
		// Adapter position 1 is data row 0, because the header takes position 0.
		list.performItemClick(row(list, 0), 1, 0);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.rela_comment).performClick();
		View comments = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestSupport.waitFor("comments", () -> TestSupport.texts(comments).contains("好"));

		loadMore(list);
		TestSupport.waitFor("second page", () -> rows(list) == 31);
		// The 31st row ends the data, so the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
		// Because of the header, adapter item 31 is the 31st data row, which is mine[30].
		assertEquals(mine.getJSONObject(30).getString("title"),
				((CollectBean) list.getAdapter().getItem(31)).getTitle());

		TestSupport.call("DELETE", "api/favorite/product/" + mine.getJSONObject(0).getString("id") + "/", token);
		// Dragging from y 10 down to y 600 pulls the list to refresh it from the first page.
		BrowseTest.drag(list, 50, 10, 50, 600);
		// 31 minus the deleted one leaves 30, which fits in one page.
		TestSupport.waitFor("refreshed", () -> rows(list) == 30);
		assertTrue(TestSupport.texts(row(list, 0)).contains(mine.getJSONObject(1).getString("title")));
		// With nothing after those 30, the footer stays gone after the refresh.
		assertEquals(0, list.getFooterViewsCount());
	}

	/** Refused replies (the session ended elsewhere: 115) still end the load-more and the refresh. */
	@Test
	public void myFavouritesRefusedRepliesEndTheLoading() throws Exception {
		TestSupport.signIn();
		String token = IApplication.getInstance().getStrValue("token");
		TestSupport.call("POST", "api/favorite/product/", token, "ids", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31");
		MyCollectActivity activity = TestSupport.fromSettings(R.id.lin_MyCollect, MyCollectActivity.class);
		SingleLayoutListView list = (SingleLayoutListView) activity.findViewById(R.id.listView_collect);
		TestSupport.waitFor("first page", () -> rows(list) == 30);
		// Logging out through the API ends the session, so the app's next calls with this token
		// are refused.
		TestSupport.call("POST", "api/logout/", token);

		loadMore(list);
		// The footer view, read afresh, shows the load-more label again once the refused call has
		// been handled, rather than staying in a loading state.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TestSupport.waitFor("load-more ended", () -> TestSupport.texts(footer).contains("加载更多"));
		BrowseTest.refresh(list);
		// The refused refresh keeps the 30 rows already shown.
		assertEquals(30, rows(list));
	}

	@Test
	public void myFavouritesEditDeleteEmptyAndOpen() throws Exception {
		TestSupport.signIn();
		String token = IApplication.getInstance().getStrValue("token");
		// Two favourites, so the screen can be taken through the delete of one row and then of the
		// last one.
		TestSupport.call("POST", "api/favorite/product/", token, "ids", "2,38");
		JSONArray mine = favourites(token);

		MyCollectActivity activity = TestSupport.fromSettings(R.id.lin_MyCollect, MyCollectActivity.class);
		SingleLayoutListView list = (SingleLayoutListView) activity.findViewById(R.id.listView_collect);
		TestSupport.waitFor("favourites", () -> rows(list) == 2);
		assertTrue(TestSupport.texts(row(list, 0)).contains(mine.getJSONObject(0).getString("title")));

		list.performItemClick(row(list, 0), 1, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		assertEquals(mine.getJSONObject(0).getString("title"), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

		TextView edit = (TextView) activity.findViewById(R.id.tv_ok);
		// tv_ok switches the list into edit mode, which changes its label and shows a delete icon
		// on each row.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_delete).getVisibility());
		row(list, 0).findViewById(R.id.img_delete).performClick();
		// The delete goes to the server as well, as the next assertion's count of 1 from the API
		// confirms.
		TestSupport.waitFor("row deleted", () -> rows(list) == 1);
		assertEquals(1, favourites(token).length());
		assertTrue(TestSupport.texts(row(list, 0)).contains(mine.getJSONObject(1).getString("title")));

		row(list, 0).findViewById(R.id.img_delete).performClick();
		// Deleting the last row shows the no-data view and hides the list, as the assertions that
		// follow check.
		TestSupport.waitFor("empty state", () -> activity.findViewById(R.id.rela_noDate).getVisibility() == View.VISIBLE);
		assertEquals(0, favourites(token).length());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void myCommentsWithTheirProductsPageToTheEndAndOpen() throws Exception {
		TestSupport.signIn();
		String token = IApplication.getInstance().getStrValue("token");
		for (int i = 1; i <= 31; i++) {
			// Comment i goes on product i + 10, so the 31 comments cover products 11 to 41.
			TestSupport.call("POST", "api/comment/product/" + (i + 10) + "/", token, "content", "我的第" + i + "条");
		}
		JSONArray mine = TestSupport.call("GET", "api/comment/list/mine/", token, "num", "100").getJSONArray("comments");
		// mine[0] is the newest, comment 31 on product 41, as the first row's check below
		// confirms.
		String title41 = mine.getJSONObject(0).getJSONObject("product").getString("title");

		MyRemarkActivity activity = TestSupport.fromSettings(R.id.lin_Mycomment, MyRemarkActivity.class);
		SingleLayoutListView list = (SingleLayoutListView) activity.findViewById(R.id.listView_remark);
		TestSupport.waitFor("first page", () -> rows(list) == 30);
		// A row shows exactly two texts: the product's title, then the comment.
		assertEquals(Arrays.asList(title41, "我的第31条"), TestSupport.texts(row(list, 0)));

		loadMore(list);
		TestSupport.waitFor("second page", () -> rows(list) == 31);
		assertEquals(0, list.getFooterViewsCount());

		// the last row (comment 1, on product 11) opens product 11
		list.performItemClick(null, 31, 0);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(mine.getJSONObject(30).getJSONObject("product").getString("title"), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		// Position 1 is the first data row, the newest comment, which opens product 41.
		list.performItemClick(null, 1, 0);
		detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(title41, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void myCommentsEmptyState() throws Exception {
		TestSupport.signIn();
		MyRemarkActivity activity = TestSupport.fromSettings(R.id.lin_Mycomment, MyRemarkActivity.class);
		// With no comments posted in this test, the screen shows its no-data view and empty-list
		// message.
		TestSupport.waitFor("empty state", () -> activity.findViewById(R.id.rela_noDate).getVisibility() == View.VISIBLE);
		assertTrue(TestSupport.texts(activity.getWindow().getDecorView()).contains("暂无评论"));
	}
}

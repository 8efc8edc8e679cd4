/*
 * Robolectric tests for favouriting and sharing on the detail screen, against the shared test
 * server. Favourite state lives in the signed-in user's list on the server: tests change it either
 * through the screen or by posting to the API directly, then check the collect icon. count reads a
 * product's live counts from the server's list, and icon reads the resource the icon's drawable
 * was created from. Expected counts are always relative to a value read before the action.
 */
package com.cn.taldedex;

import static com.cn.taldedex.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.activity.LoginActivity;
import com.cn.taldedex.entity.CollectBean;

import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Favourites and sharing on the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	/** A count field of a product as the server lists it now. */
	private static int count(String id, String field) throws Exception {
		// One request of 100 products, so every id these tests use appears in a single response.
		JSONArray all = TestSupport.call("GET", "api/product/list/", null, "num", "100").getJSONArray("contents");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return Integer.parseInt(all.getJSONObject(i).getString(field));
			}
		}
		// An id missing from the response fails the test here instead of returning a count.
		throw new AssertionError("no product " + id);
	}

	private static int icon(DetailActivity detail) {
		// getCreatedFromResId gives the drawable resource behind the background, which tells
		// collect apart from collected.
		return shadowOf(detail.findViewById(R.id.img_collect).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tapsAddThenRemoveTheFavourite() throws Exception {
		TestSupport.signIn();
		List<CollectBean> list = TestSupport.products("1");
		String id = list.get(2).getId();
		int before = count(id, "favorite_count");
		DetailActivity detail = TestSupport.openDetail(list, "1", 2);
		assertEquals(list.get(2).getTitle(), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(R.drawable.collect, icon(detail));

		click(detail, R.id.rela_collect);
		TestSupport.waitFor("favourite added", () -> icon(detail) == R.drawable.collected);
		assertEquals(before + 1, count(id, "favorite_count"));
		// The on-screen count is updated to before + 1 as text, for example "5" when before is 4.
		assertEquals(before + 1 + "", ((TextView) detail.findViewById(R.id.tv_collect)).getText().toString());

		click(detail, R.id.rela_collect);
		TestSupport.waitFor("favourite removed", () -> icon(detail) == R.drawable.collect);
		assertEquals(before, count(id, "favorite_count"));
		assertEquals(before + "", ((TextView) detail.findViewById(R.id.tv_collect)).getText().toString());
	}

	@Test
	public void iconFollowsTheFavouritesListOnOpeningAndPaging() throws Exception {
		TestSupport.signIn();
		List<CollectBean> list = TestSupport.products("1");
		String token = IApplication.getInstance().getStrValue("token");
		// the user's list becomes [4, 1, 0] (newest first): item 1 sits between two others
		TestSupport.call("POST", "api/favorite/product/", token, "ids", list.get(0).getId() + "," + list.get(1).getId());
		TestSupport.call("POST", "api/favorite/product/" + list.get(4).getId() + "/", token);

		DetailActivity detail = TestSupport.openDetail(list, "1", 1);
		// The favourites list arrives asynchronously, so the icon is polled.
		TestSupport.waitFor("collected icon", () -> icon(detail) == R.drawable.collected);

		ViewPager pager = DownloadTest.pager(detail);
		pager.setCurrentItem(2);
		// Idling lets the page-change work run before the title and the icon are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.get(2).getTitle(), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(R.drawable.collect, icon(detail));
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.collected, icon(detail));

		// the first tap on a favourited item removes it; after a swipe, the first tap on another adds it
		click(detail, R.id.rela_collect);
		TestSupport.waitFor("4 removed", () -> icon(detail) == R.drawable.collect);
		// Item 2 is not a favourite, so its first tap below adds it.
		pager.setCurrentItem(2);
		click(detail, R.id.rela_collect);
		TestSupport.waitFor("2 added", () -> icon(detail) == R.drawable.collected);
	}

	/** Signed out, the tap opens login; signed in there and back, the icon and later pages follow the favourites. */
	@Test
	public void signedOutTapOpensLoginThenFavouritesFollowOnReturn() throws Exception {
		ActivityController<DetailActivity> opened = Robolectric.buildActivity(DetailActivity.class,
				DownloadTest.detailIntent(R.id.btn_fullview, R.id.listView_picture, 1)).setup(); // product 36
		DetailActivity detail = opened.get();
		click(detail, R.id.rela_collect);
		// Signed out, the tap starts LoginActivity instead of calling the server.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		TestSupport.signIn(); // there, as LoginActivity saves it; then back on the detail screen
		// Favourites 36 through the API while the detail screen is away.
		TestSupport.call("POST", "api/favorite/product/36/", IApplication.getInstance().getStrValue("token"));
		// Takes the activity through the lifecycle of a return from login, so it reloads the
		// favourites.
		opened.pause().stop().restart().start().resume();
		TestSupport.waitFor("collected icon", () -> icon(detail) == R.drawable.collected);
		DownloadTest.pager(detail).setCurrentItem(1);
		// Item 1 is not a favourite, so paging to it shows the empty icon.
		assertEquals(R.drawable.collect, icon(detail));
	}

	@Test
	public void shareToEachPlatformRaisesTheShareCount() throws Exception {
		List<CollectBean> list = TestSupport.products("1");
		String id = list.get(3).getId();
		int before = count(id, "shared_count");
		DetailActivity detail = TestSupport.openDetail(list, "1", 3);
		View panel = detail.findViewById(R.id.lin_share);

		click(detail, R.id.rela_share);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// rela_cancle closes the panel again without sharing.
		click(detail, R.id.rela_cancle);
		assertEquals(View.GONE, panel.getVisibility());

		click(detail, R.id.rela_share);
		// Each of these five share icons counts one share on the server. The toast checked after
		// the loop belongs to the last one.
		int[] icons = { R.id.img_wechat, R.id.img_img_wechatkong, R.id.img_qq, R.id.img_qqkong, R.id.img_weibo };
		for (int icon : icons) {
			click(detail, icon);
		}
		assertEquals("SINA 分享成功啦", ShadowToast.getTextOfLatestToast());
		// The five shares reach the server asynchronously, so the count is polled until it is
		// before + 5.
		TestSupport.waitFor("five shares counted", () -> {
			try {
				return count(id, "shared_count") == before + icons.length;
			} catch (Exception e) {
				// The polling lambda cannot throw the checked exception from count, so it is
				// wrapped.
				throw new RuntimeException(e);
			}
		});
	}
}

/*
 * Tests the comment popup opened from the detail screen, and CommentAdapter's time text. Set-up
 * goes through the server with TestSupport.call: a signed-in user posts comments on the video at
 * an index of the mode "2" list, and the detail screen is opened at the same index. The popup is
 * taken as the latest PopupWindow, and rows are read from the CommentAdapter wrapped in the list's
 * HeaderViewListAdapter. Each test uses a different video index (5, 6, 7, 8), so one test's
 * comments land on a different video from the others.
 */
package com.cn.taldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.activity.LoginActivity;
import com.cn.taldedex.adapter.CommentAdapter;
import com.cn.taldedex.entity.CommentBean;
import com.cn.taldedex.view.SingleLayoutListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Comments: CommentPop from the detail screen, and the time text of a comment row. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	/** Taps 评论 on the detail screen and returns the popup shown. */
	private static View openComments(DetailActivity detail) {
		detail.findViewById(R.id.rela_comment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** The signed-in user posts n comments on the video at this index (set-up through the server). */
	private static void post(int position, int n, String prefix) throws Exception {
		// The first 30 videos are fetched and the id at this position is taken, so the position
		// must match the index later given to openDetail.
		String id = TestSupport.call("GET", "api/product/list/", null, "mode", "2", "num", "30")
				.getJSONArray("contents").getJSONObject(position).getString("id");
		for (int i = 1; i <= n; i++) {
			// Posts with the token stored at sign-in. The contents run prefix1 to prefixN, so
			// prefixN is the newest.
			TestSupport.call("POST", "api/comment/product/" + id + "/", IApplication.getInstance().getStrValue("token"), "content", prefix + i);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static CommentAdapter rows(View popup) {
		// Unwrapping leaves only the comment rows, so counts exclude the header and footer.
		return (CommentAdapter) ((HeaderViewListAdapter) ((SingleLayoutListView) popup.findViewById(R.id.listView_comment))
				.getAdapter()).getWrappedAdapter();
	}

	private static List<String> row(View popup, int i) {
		return TestSupport.texts(rows(popup).getView(i, null, null));
	}

	@Test
	public void commentsLoadWithTheirCountAndPageBy30() throws Exception {
		TestSupport.signIn();
		// 31 comments is one more than the page size of 30, so the second page has exactly one
		// row. "第31", the newest, is listed first.
		post(5, 31, "第");
		View popup = openComments(TestSupport.openDetail(TestSupport.products("2"), "2", 5));
		TestSupport.waitFor("first page", () -> rows(popup).getCount() == 30);
		assertEquals("——31条评论——", text(popup, R.id.tv_commentcount));
		assertTrue(row(popup, 0).contains("第31"));

		SingleLayoutListView list = (SingleLayoutListView) popup.findViewById(R.id.listView_comment);
		assertEquals(1, list.getFooterViewsCount());
		ListAdapter all = list.getAdapter();
		// The last position of the full adapter is the load-more footer, and clicking it fetches
		// the next page.
		all.getView(all.getCount() - 1, null, list).performClick();
		TestSupport.waitFor("second page", () -> rows(popup).getCount() == 31);
		assertTrue(row(popup, 30).contains("第1"));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void signedInWriteCountsRefusesEmptyAndSends() throws Exception {
		TestSupport.signIn();
		String nickname = IApplication.getInstance().getStrValue("nickname");
		post(6, 31, "早先"); // more than one page: the reload after sending starts at page 1
		DetailActivity detail = TestSupport.openDetail(TestSupport.products("2"), "2", 6);
		View popup = openComments(detail);
		// Loading is done either when the count text is no longer zero or when the empty state is
		// shown.
		TestSupport.waitFor("comments loaded", () -> !text(popup, R.id.tv_commentcount).equals("——0条评论——")
				|| popup.findViewById(R.id.rela_noDate).getVisibility() == View.VISIBLE);
		// Strips everything except digits, so "——31条评论——" gives 31.
		int before = Integer.parseInt(text(popup, R.id.tv_commentcount).replaceAll("\\D", ""));

		popup.findViewById(R.id.btn_comment).performClick();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.lin_show).getVisibility());
		EditText edit = (EditText) popup.findViewById(R.id.edit_content);
		edit.setText("好看");
		// The limit of 200 minus the 2 characters typed gives 198.
		assertEquals("还可以输入198个字", text(popup, R.id.count));
		edit.setText("");
		assertEquals("限制200字", text(popup, R.id.count));
		popup.findViewById(R.id.img_cancel).performClick();
		assertEquals("评论能容不能为空", ShadowToast.getTextOfLatestToast());

		// The nanoTime suffix makes the text unique, so the wait cannot match a comment from an
		// earlier run.
		String words = "风景很美 " + System.nanoTime();
		edit.setText(words);
		popup.findViewById(R.id.img_cancel).performClick();
		// A count of 30 together with the new comment first shows the list was reloaded from page
		// 1.
		TestSupport.waitFor("list reloaded with the comment", () -> rows(popup).getCount() == 30 && row(popup, 0).contains(words));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(row(popup, 0).contains(nickname));
		assertEquals("——" + (before + 1) + "条评论——", text(popup, R.id.tv_commentcount));
		assertEquals(View.GONE, popup.findViewById(R.id.lin_show).getVisibility());
	}

	@Test
	public void firstCommentReplacesTheEmptyState() throws Exception {
		TestSupport.signIn();
		View popup = openComments(TestSupport.openDetail(TestSupport.products("2"), "2", 8));
		View empty = popup.findViewById(R.id.rela_noDate);
		TestSupport.waitFor("empty state", () -> empty.getVisibility() == View.VISIBLE);
		popup.findViewById(R.id.btn_comment).performClick();
		((EditText) popup.findViewById(R.id.edit_content)).setText("第一个评论");
		popup.findViewById(R.id.img_cancel).performClick();
		TestSupport.waitFor("the comment shown", () -> rows(popup).getCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.listView_comment).getVisibility());
		assertEquals("——1条评论——", text(popup, R.id.tv_commentcount));
	}

	@Test
	public void signedOutWriteOpensLogin() throws Exception {
		DetailActivity detail = TestSupport.openDetail(TestSupport.products("2"), "2", 7);
		View popup = openComments(detail);
		popup.findViewById(R.id.btn_comment).performClick();
		// Writing while signed out closes the popup and starts the login screen.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** Local noon now: a comment from this day shows its time, older ones N天前, whatever the zone. */
	@Test
	public void timeTextIsClockTimeOnTheSameDayElseDaysAgo() throws Exception {
		// The default zone is global, so it is restored in the finally block for the tests that
		// follow.
		TimeZone saved = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// now % DAY is the number of ms since UTC midnight, so this offset puts now at local
		// 12:00. For example, at 03:00 UTC the offset is 43,200,000 − 10,800,000 = +9h. At 18:00
		// UTC it is −6h.
		TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - now % DAY), "noon"));
		try {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			// The first two times are each about 12 hours from local noon, yet they fall on
			// different dates. The third time is noon three days back.
			String[] times = { day.format(now) + "T00:00:01", day.format(now - DAY) + "T23:59:59",
					day.format(now - 3 * DAY) + "T12:00:00" };
			List<CommentBean> beans = new ArrayList<CommentBean>();
			for (String time : times) {
				CommentBean bean = new CommentBean();
				bean.setCreated_time(time);
				beans.add(bean);
			}
			CommentAdapter adapter = new CommentAdapter(RuntimeEnvironment.getApplication(), beans);
			String[] expected = { "00:00:01", "1天前", "3天前" };
			for (int i = 0; i < expected.length; i++) {
				View row = adapter.getView(i, null, null);
				// The input time is the message, so a failure names the case.
				assertEquals(times[i], expected[i], text(row, R.id.tv_time));
			}
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}

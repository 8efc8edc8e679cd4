/*
 * Robolectric tests that drive the feedback and about screens as they are opened from settings,
 * against the server that TestSupport.server() prepares once per class. Each feedback test fills
 * the form through send(): it types into both fields, presses send and drains the main looper. The
 * test then reads the server's own log through feedbackOf() to see what arrived for the signed-in
 * uid. Validation refusals, the 200-character cap, the signed-out detour through login, and the
 * about screen's version line, call button and back button are checked too.
 */
package com.cn.taldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.taldedex.activity.AboutYunDuoActivity;
import com.cn.taldedex.activity.FeedbackActivity;
import com.cn.taldedex.activity.LoginActivity;
import com.cn.taldedex.activity.SettingsActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Feedback (FeedbackActivity) and about (AboutYunDuoActivity), opened from settings. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Runs once before any test of the class, so the server that the API calls and the feedbackOf
	 * log check rely on is ready first.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	/** The feedback lines the server printed for this user. */
	private static List<String> feedbackOf(String uid) throws Exception {
		// The path comes from the server.log system property. The file is read afresh on each
		// call, so it holds every line written so far in the run, including lines from other
		// tests, and must be filtered.
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("server.log")));
		// The prefix ends in the colon, so uid 1 does not also pick up the lines of uid 12.
		lines.removeIf(line -> !line.startsWith("Feedback from uid " + uid + ":"));
		return lines;
	}

	/**
	 * Idling the main looper after the click runs the handlers the click posted before the caller
	 * checks toasts. Replies from the network may still be pending, which is why tests that expect
	 * a real send also wait with TestSupport.waitFor.
	 */
	private static void send(Activity feedback, String text, String email) {
		((EditText) feedback.findViewById(R.id.edit_coment)).setText(text);
		((EditText) feedback.findViewById(R.id.edit_email)).setText(email);
		feedback.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsRatingsTextAndEmailThenCloses() throws Exception {
		TestSupport.signIn();
		String uid = IApplication.getInstance().getStrValue("uid");
		FeedbackActivity feedback = TestSupport.fromSettings(R.id.lin_opinion, FeedbackActivity.class);
		// The two rating buttons, which the server log below must show as content_level=2 and
		// app_level=3.
		feedback.findViewById(R.id.feedback_ok).performClick();
		feedback.findViewById(R.id.feedback_hate).performClick();
		((EditText) feedback.findViewById(R.id.edit_coment)).setText("画面清晰");
		// The counter shows 200 minus the typed length, so the four characters leave 196.
		assertEquals("还可以输入196个字", ((TextView) feedback.findViewById(R.id.tv_count)).getText().toString());

		send(feedback, "画面清晰", "user@example.com");
		// The send finishes asynchronously, so the test polls until the screen closes instead of
		// asserting right away.
		TestSupport.waitFor("feedback sent", feedback::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A list of exactly one line proves that this single send, and nothing else, reached the
		// server for this uid, with the ratings, email and text all carried.
		assertEquals(Arrays.asList("Feedback from uid " + uid
				+ ": content_level=2 app_level=3 email=user@example.com content=画面清晰"), feedbackOf(uid));
	}

	@Test
	public void checksStopTheSendAndTheCounterStopsAt200() throws Exception {
		TestSupport.signIn();
		String uid = IApplication.getInstance().getStrValue("uid");
		FeedbackActivity feedback = TestSupport.fromSettings(R.id.lin_opinion, FeedbackActivity.class);

		// Text made only of spaces counts as empty.
		send(feedback, "  ", "user@example.com");
		assertEquals("请输入要评论的内容", ShadowToast.getTextOfLatestToast());
		send(feedback, "很好", "");
		assertEquals("请填写邮箱", ShadowToast.getTextOfLatestToast());
		// An address that the format check rejects, so the third refusal message is shown.
		send(feedback, "很好", "user@example");
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		// None of the three refused sends closed the screen or reached the server log.
		assertFalse(feedback.isFinishing());
		assertTrue(feedbackOf(uid).isEmpty());

		StringBuilder many = new StringBuilder();
		// 210 characters, ten over the cap.
		for (int i = 0; i < 210; i++) {
			many.append('字');
		}
		((EditText) feedback.findViewById(R.id.edit_coment)).setText(many);
		// The field keeps only the first 200, and the counter stops at 0 rather than going
		// negative.
		assertEquals(200, ((EditText) feedback.findViewById(R.id.edit_coment)).length());
		assertEquals("还可以输入0个字", ((TextView) feedback.findViewById(R.id.tv_count)).getText().toString());
	}

	@Test
	public void signedOutSendOpensLoginThenSendsOnReturn() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(R.id.lin_opinion).performClick();
		// The activity is built from the intent that settings actually started, and the controller
		// is kept so the test can replay the lifecycle later.
		ActivityController<FeedbackActivity> opened = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		FeedbackActivity feedback = opened.get();
		send(feedback, "很好", "user@example.com");
		// With no user saved, send opens LoginActivity instead of sending.
		assertEquals(LoginActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

		TestSupport.signIn(); // there, as LoginActivity saves it; then back on feedback
		// Replays coming back to the front after the login screen. The second send must then reach
		// the server under the uid that is now saved.
		opened.pause().stop().restart().start().resume();
		send(feedback, "很好", "user@example.com");
		TestSupport.waitFor("feedback sent", feedback::isFinishing);
		assertEquals(1, feedbackOf(IApplication.getInstance().getStrValue("uid")).size());
	}

	@Test
	public void aboutShowsVersionCallsAndCloses() throws Exception {
		AboutYunDuoActivity about = TestSupport.fromSettings(R.id.lin_about, AboutYunDuoActivity.class);
		// The expected text is built from the installed package's versionName, so the test does
		// not depend on the version number.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertTrue(TestSupport.texts(about.getWindow().getDecorView()).contains("Version " + version + " 示例科技版权所有"));

		about.findViewById(R.id.tv_callPhone).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		// ACTION_CALL, not ACTION_DIAL, so the number is called straight away with a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-55550100", call.getDataString());

		about.findViewById(R.id.img_back).performClick();
		assertTrue(about.isFinishing());
	}
}

/*
 * Tests the splash screen. With a connection, it starts the main screen and finishes at some point
 * after 1000ms and by 1600ms of looper time. The thread it runs for the loading dots must end once
 * the screen is destroyed. The main screen then opens with the panorama tab selected and
 * PanormaFragment shown. With no active network it starts nothing and shows a dialog holding the
 * shebeinonet string.
 */
package com.cn.taldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cn.taldedex.activity.ShowResourcesActivity;
import com.cn.taldedex.activity.WelcomeActivity;
import com.cn.taldedex.fragment.PanormaFragment;

import java.time.Duration;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	@Test
	public void withConnectionOpensMainScreenOnPanoramaTab() throws Exception {
		// A snapshot of the threads taken before the splash exists, so that only threads it
		// started are counted later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity welcome = splash.get();
		// Nothing is started at 1000ms but something is by 1600ms, so the splash delay lies
		// between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ShowResourcesActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		splash.pause().stop().destroy(); // the loading dots' thread ends with the screen
		// newThreads counts live threads whose class name starts with WelcomeActivity's, such as
		// its nested thread classes; zero means the dots stopped.
		TestSupport.waitFor("dots stopped", () -> TestSupport.newThreads(before, WelcomeActivity.class.getName()) == 0);

		ActivityController<ShowResourcesActivity> main = Robolectric.buildActivity(ShowResourcesActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ShowResourcesActivity activity = main.get();
		assertTrue(activity.findViewById(R.id.btn_fullview).isSelected());
		PanormaFragment panorama = (PanormaFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fl_content);
		assertTrue(panorama.isVisible());
	}

	@Test
	public void withoutConnectionShowsDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info is how the splash sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// 1600ms is enough time for the connected case to start the main screen, so a null next
		// activity here shows that none was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String msg = welcome.getString(R.string.shebeinonet);
		assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains(msg));
	}
}

/*
 * A Robolectric test of the VR player activity, started with the path and titleName extras that
 * DetailActivity passes. Playback time advances only as play() moves the main looper's clock
 * forward. The test checks the title and the time label, and that the wake lock is held only while
 * the player is resumed. It checks that pause freezes the clock and resume restarts it, that a
 * seek bar drag moves playback, and that playback survives a new surface. It then checks the gyro
 * and screen toggles, where dual screen forces the gyro on and disables the gyro button.
 */
package com.cn.taldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cn.taldedex.utovr.player.UtovrPlayer;
import com.cn.taldedex.utovr.player.Utils;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** The VR player on the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	private static void play(long ms) {
		// idleFor moves the main looper's clock by ms and runs everything that falls due, so the
		// time label advances by the same amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playPauseSeekGyroDualScreenAndBack() throws Exception {
		// as DetailActivity starts it for a video that is not downloaded
		Intent intent = new Intent().putExtra("path", TestSupport.server() + "files/product/45.mp4")
				.putExtra("titleName", "漂流");
		// setup() takes the activity through create, start and resume. The controller is kept to
		// pause and resume it later.
		ActivityController<UtovrPlayer> c = Robolectric.buildActivity(UtovrPlayer.class, intent).setup();
		UtovrPlayer p = c.get();
		TextView time = (TextView) p.findViewById(R.id.video_toolbar_time_tv);
		ToggleButton pause = (ToggleButton) p.findViewById(R.id.video_toolbar_btn_playpause);
		ToggleButton gyro = (ToggleButton) p.findViewById(R.id.video_toolbar_btn_gyro);
		ToggleButton screen = (ToggleButton) p.findViewById(R.id.video_toolbar_btn_screen);
		SeekBar seek = (SeekBar) p.findViewById(R.id.video_toolbar_time_seekbar);
		play(100);
		assertEquals("漂流", ((TextView) p.findViewById(R.id.tv_title)).getText().toString());
		// The label is elapsed/total time as hh:mm:ss, and the video is 5 minutes 58 seconds long.
		assertEquals("00:00:00/00:05:58", time.getText().toString());
		assertEquals(View.GONE, p.findViewById(R.id.video_imgBuffer).getVisibility());
		// the screen stays on only while the player is in front
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		play(2000);
		// Two seconds after the 100 ms start, so the label shows 2 seconds.
		assertEquals("00:00:02/00:05:58", time.getText().toString());
		pause.performClick();
		assertEquals("已暂停", pause.getText().toString());
		play(3000);
		// Three seconds of clock while paused leave the label at 2 seconds.
		assertEquals("00:00:02/00:05:58", time.getText().toString());
		pause.performClick();
		assertEquals("播放中", pause.getText().toString());
		play(1000);
		// One more second after resuming gives 2 + 1 = 3 seconds. The paused time is not counted.
		assertEquals("00:00:03/00:05:58", time.getText().toString());

		// a finger drags the seek bar, wide enough for one, to its middle and lets go
		assertTrue(seek.getWidth() > p.findViewById(R.id.video_rlParent).getWidth() * 3 / 4);
		// The drag goes from a quarter to half of the bar's width, along its middle line.
		BrowseTest.drag(seek, seek.getWidth() / 4f, seek.getHeight() / 2f, seek.getWidth() / 2f, seek.getHeight() / 2f);
		play(100);
		assertTrue(seek.getProgress() > 100000);
		// The label's elapsed part is formatted from the bar's own progress by Utils.getShowTime.
		assertEquals(Utils.getShowTime(seek.getProgress()) + "/00:05:58", time.getText().toString());
		p.createEnv(new Surface(new SurfaceTexture(0))); // the renderer's surface made again: playback goes on
		play(600);
		// After 600 ms on the new surface, the position is still past the dragged point, so
		// recreating the surface did not restart the video.
		assertTrue(seek.getProgress() > 100000);

		gyro.performClick();
		assertEquals("陀螺仪开", gyro.getText().toString());
		gyro.performClick();
		// Each click flips the gyro label.
		assertEquals("陀螺仪关", gyro.getText().toString());

		screen.performClick(); // dual screen turns the gyro on and locks it
		assertEquals("双屏", screen.getText().toString());
		assertEquals("陀螺仪开", gyro.getText().toString());
		assertFalse(gyro.isEnabled());
		// Leaving dual screen turns the gyro off and re-enables its button.
		screen.performClick();
		assertEquals("单屏", screen.getText().toString());
		assertEquals("陀螺仪关", gyro.getText().toString());
		assertTrue(gyro.isEnabled());

		p.findViewById(R.id.tv_back).performClick();
		// The back button finishes the player.
		assertTrue(p.isFinishing());
	}
}

/*
 * Stand-in for the Android host (the device and its system): Robolectric runs the app as a phone
 * would. It starts the API server stand-in (stubs/server) on a free local port unless the system
 * property server.url is given, starts WelcomeActivity, delivers the lifecycle, runs the main
 * looper, starts each activity the app asks for, and for every screen prints what it shows (its
 * texts and list rows) and saves a picture of it under target/screens/. It ends once the app has
 * settled on a screen. Run: mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.cn.taldedex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn.taldedex.activity.WelcomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	/** How long the app may stay quiet before the host takes it as settled. */
	private static final long SETTLE_MS = 3000;

	/**
	 * Starts the server stand-in once for this JVM (java stubs/server/ApiServer.java 0, its output
	 * in a temporary file named by the property server.log) and sets server.url to it, unless
	 * server.url is already set.
	 */
	public static synchronized String server() throws Exception {
		String url = System.getProperty("server.url");
		if (url != null) {
			return url;
		}
		File log = File.createTempFile("server", ".log");
		log.deleteOnExit();
		String java = System.getProperty("java.home") + "/bin/java";
		final Process process = new ProcessBuilder(java, "stubs/server/ApiServer.java", "0")
				.redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		String prefix = "ApiServer listening on ";
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
			try (BufferedReader in = new BufferedReader(new FileReader(log))) {
				String line = in.readLine();
				if (line != null && line.startsWith(prefix)) {
					url = line.substring(prefix.length()).trim();
					System.setProperty("server.url", url);
					System.setProperty("server.log", log.getPath());
					return url;
				}
			}
			if (!process.isAlive()) {
				break;
			}
			Thread.sleep(100);
		}
		throw new IOException("the API server stand-in did not start; see " + log);
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private int shots;

	@Test
	public void run() throws Exception {
		System.out.println("server: " + server());
		Intent next = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		while (next != null) {
			start(next);
			next = settle();
			show(top());
		}
	}

	/** Runs the looper and the clock until an activity is asked for, or the app stays quiet. */
	private Intent settle() throws InterruptedException {
		for (long quiet = 0; quiet < SETTLE_MS; quiet += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	/** Starts the activity an intent names; the one below pauses and stops, or ends if finishing. */
	private void start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		stack.add(controller);
		if (below != null) {
			below.stop();
			if (below.get().isFinishing()) {
				below.destroy();
				stack.remove(below);
			}
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Prints the screen's texts and list rows, and saves its picture. */
	private void show(Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen " + (++shots) + ": " + activity.getClass().getSimpleName());
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			System.out.println("-- dialog");
			print(window, "");
			canvas.drawColor(0x99000000);
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		File file = new File("target/screens/" + shots + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getPath());
	}

	private static void print(View v, String row) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(row + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), v instanceof AdapterView ? "  row " + i + ": " : row);
			}
		}
	}
}

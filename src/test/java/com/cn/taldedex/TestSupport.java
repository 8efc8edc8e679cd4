package com.cn.taldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.taldedex.activity.SettingsActivity;
import com.cn.taldedex.appContent.Constant;
import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.host.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helpers shared by the tests: the server stand-in, waiting on the main looper, screen texts. */
public final class TestSupport {
	private static final AtomicInteger MOBILES = new AtomicInteger();

	/** The server stand-in's base URL; every test class calls this before the app's classes load. */
	public static String server() throws Exception {
		return AppHost.server();
	}

	/** Runs the main looper until the condition holds (background replies arrive meanwhile). */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** A mobile number no other test uses. */
	public static String newMobile() {
		return String.format("13%09d", (System.nanoTime() / 1000 + MOBILES.incrementAndGet()) % 1000000000L);
	}

	/** The last SMS code the server printed for this mobile. */
	public static String smsCode(String mobile) throws Exception {
		String code = null;
		String prefix = "SMS code for " + mobile + ": ";
		for (String line : Files.readAllLines(Paths.get(System.getProperty("server.log")))) {
			if (line.startsWith(prefix)) {
				code = line.substring(prefix.length()).trim();
			}
		}
		return code;
	}

	/** A direct request to the server stand-in (test set-up), fields as form fields. */
	public static JSONObject call(String method, String path, String token, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		boolean get = "GET".equals(method);
		HttpURLConnection c = (HttpURLConnection) new URL(server() + path + (get ? "?" + form : "")).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("Authorization", "JWT " + token);
		}
		if (!get) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(body);
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	/** Registers a new user on the server and saves the login as LoginActivity does; returns its mobile. */
	public static String signIn() throws Exception {
		String mobile = newMobile();
		call("POST", "api/register/", null, "username", mobile, "password", "abc123");
		JSONObject reply = call("POST", "api/login/", null, "username", mobile, "password", "abc123");
		JSONObject user = reply.getJSONObject("userinfo");
		IApplication app = IApplication.getInstance();
		app.saveValue("isLogin", true);
		app.saveValue("isLogining", "1");
		for (String key : new String[] { "token", "username", "uid", "avatar", "nickname" }) {
			app.saveValue(key, user.getString(key));
		}
		app.saveValue("mobile", mobile);
		return mobile;
	}

	/** Opens settings, taps the row and starts the screen it asks for. */
	public static <T extends Activity> T fromSettings(int row, Class<T> cls) {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(row).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The download queue and the cache tables outlive a test; the device's storage is mounted. */
	public static void clearDownloads() {
		Constant.ids.clear();
		VideoCacheDateService.getInstance(IApplication.getInstance()).deleteAllCollect();
		PicCacheDateService.getInstance(IApplication.getInstance()).deleteAllCollect();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The texts a view tree shows, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}

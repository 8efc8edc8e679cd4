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

import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.activity.SettingsActivity;
import com.cn.taldedex.appContent.Constant;
import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.host.AppHost;
import com.cn.taldedex.network.parsresponse.json.JsonCommonParse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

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

	/** Waits until the latest toast shows this text. */
	public static void waitToast(String text) throws InterruptedException {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next activity this one starts and returns its Intent. */
	public static Intent nextStarted(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor("next activity", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Clicks the view and runs what the click posted to the main looper. */
	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the activity's view with this id and runs what the click posted. */
	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** The app's saved value for this key ("" when none). */
	public static String saved(String key) {
		return IApplication.getInstance().getStrValue(key);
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

	/** The server's reply for the first page (30) of products of this mode, as the list fragments ask for it. */
	private static JSONObject firstPage(String mode) throws Exception {
		return call("GET", "api/product/list/", null, "mode", mode, "category_id", "", "page", "1", "num", "30");
	}

	/** The first page of products of this mode, as the list fragments hold it. */
	public static List<CollectBean> products(String mode) throws Exception {
		return new JsonCommonParse().parseJsonArray(firstPage(mode).getJSONArray("contents"), CollectBean.class);
	}

	/** DetailActivity with the extras the list fragments send on a tap of the item at this index. */
	public static DetailActivity openDetail(List<CollectBean> list, String mode, int position) throws Exception {
		JSONObject page = firstPage(mode).getJSONObject("page");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("position", position + "");
		intent.putExtra("list", (Serializable) list);
		intent.putExtra("total", page.getString("total"));
		intent.putExtra("cur_page", "1");
		intent.putExtra("total_page", page.getString("total_page"));
		intent.putExtra("mode", mode);
		intent.putExtra("jinru", "1");
		intent.putExtra("jin", "shouye");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return detail;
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

	/** Live threads not in the set before, of a class whose name starts so. */
	public static long newThreads(Set<Thread> before, String cls) {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getClass().getName().startsWith(cls)).count();
	}
}

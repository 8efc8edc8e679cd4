/*
 * Robolectric tests that drive the account screens through their views against the server started
 * once for the class. They check both the values saved on success and the toast, dialog or error
 * view shown for each failure. Tests that need an account take a new number from
 * TestSupport.newMobile, and some create accounts or codes by calling the API directly. Replies
 * arrive on background threads, so results are awaited with waitFor and waitToast. Reply codes the
 * screens cannot produce are passed straight into the activities' onFinish, with the tag each
 * request uses.
 */
package com.cn.taldedex;

import static com.cn.taldedex.TestSupport.click;
import static com.cn.taldedex.TestSupport.nextStarted;
import static com.cn.taldedex.TestSupport.saved;
import static com.cn.taldedex.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.taldedex.activity.ConfirmPasswActivity;
import com.cn.taldedex.activity.ForgetPwActivity;
import com.cn.taldedex.activity.LoginActivity;
import com.cn.taldedex.activity.RegistActivity;
import com.cn.taldedex.activity.SettingsActivity;
import com.cn.taldedex.network.HttpRequest;
import com.cn.taldedex.utils.StringUtils;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: register, login, third-party sign-in, forgot password, RegistActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs once before any test; every test here talks to this server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	/**
	 * Sets the text of a field directly by its view id.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Registering from the login screen must sign the user in, store the number, and create a
	 * server account that accepts the same password; settings must then show the default nickname.
	 */
	@Test
	public void registerThenLoggedIn() throws Exception {
		String mobile = TestSupport.newMobile();
		LoginActivity login = TestSupport.fromSettings(R.id.rela_clickLogin, LoginActivity.class);
		type(login, R.id.et_login_username, mobile);
		type(login, R.id.et_login_passow, "abc123");
		click(login, R.id.bt_regist);
		TestSupport.waitFor("signed in", () -> login.isFinishing());
		// saved reads a value the app stored; "1" marks the signed-in state.
		assertEquals("1", saved("isLogining"));
		assertEquals(mobile, saved("mobile"));
		// the new account knows this password; the settings screen shows the new user's nickname
		assertEquals("221", TestSupport.call("POST", "api/login/", null, "username", mobile, "password", "abc123")
				.getString("code"));
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Example: a number ending in 5678 must show "用户5678", because substring(7) keeps the last
		// four of the eleven digits.
		assertTrue(TestSupport.texts(settings.getWindow().getDecorView()).contains("用户" + mobile.substring(7)));
	}

	@Test
	public void registerChecksStopWithTheirMessage() throws Exception {
		LoginActivity login = TestSupport.fromSettings(R.id.rela_clickLogin, LoginActivity.class);
		// Each row is a phone number, a password and the expected toast, built to fail one check.
		// Only the latest toast is compared, so each click must produce one.
		String[][] cases = { { "", "abc123", "请输入手机号" }, { "2345678901", "abc123", "手机号码格式不正确" },
				{ "13800000000", "", "密码不能为空" }, { "13800000000", "abc12", "密码长度至少6位" },
				{ "13800000000", "abc-123", "密码码格式不正确" } };
		for (String[] c : cases) {
			type(login, R.id.et_login_username, c[0]);
			type(login, R.id.et_login_passow, c[1]);
			click(login, R.id.bt_regist);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, NetworkUtil.checkConnection returns false, so even valid input
		// must stop at the network message. The phone field still holds the last case's valid
		// number; only the password is retyped.
		shadowOf(cm).setActiveNetworkInfo(null);
		type(login, R.id.et_login_passow, "abc123");
		click(login, R.id.bt_regist);
		assertEquals("网络出现异常", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// An empty string means nothing was saved: the failed attempts left the user signed out.
		assertEquals("", saved("isLogining"));
	}

	/**
	 * An account created through the API signs in through the screen, and the saved profile and
	 * token are checked against the server.
	 */
	@Test
	public void loginSavesTheUserAndEyeTogglesPassword() throws Exception {
		String mobile = TestSupport.newMobile();
		TestSupport.call("POST", "api/register/", null, "username", mobile, "password", "abc123");
		LoginActivity login = TestSupport.fromSettings(R.id.rela_clickLogin, LoginActivity.class);
		type(login, R.id.et_login_username, mobile);
		type(login, R.id.et_login_passow, "abc123");
		EditText password = (EditText) login.findViewById(R.id.et_login_passow);
		// The eye image toggles: the first click shows the password as plain text, and the second
		// hides it again.
		click(login, R.id.img_loginpassow_hide);
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(login, R.id.img_loginpassow_hide);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(login, R.id.bt_login);
		TestSupport.waitFor("signed in", () -> login.isFinishing());
		assertEquals("1", saved("isLogining"));
		assertEquals(mobile, saved("username"));
		assertEquals(mobile, saved("mobile"));
		// The default nickname is 用户 plus the last four digits, and no avatar is set.
		assertEquals("用户" + mobile.substring(7), saved("nickname"));
		assertEquals("", saved("avatar"));
		assertFalse(saved("uid").isEmpty());
		// the saved token is the server's: a call that needs a user answers 100 with it
		assertEquals("100", TestSupport.call("GET", "api/favorite/list/", saved("token")).getString("code"));
	}

	@Test
	public void loginCodesShowTheirMessage() throws Exception {
		String mobile = TestSupport.newMobile();
		TestSupport.call("POST", "api/register/", null, "username", mobile, "password", "abc123");
		LoginActivity login = TestSupport.fromSettings(R.id.rela_clickLogin, LoginActivity.class);
		// A second new number that was never registered, so the login reply is the not-registered
		// dialog.
		type(login, R.id.et_login_username, TestSupport.newMobile());
		type(login, R.id.et_login_passow, "abc123");
		click(login, R.id.bt_login);
		TestSupport.waitFor("222 dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("登录失败，该手机号还未注册~"));
		dialog.dismiss();
		type(login, R.id.et_login_username, mobile);
		type(login, R.id.et_login_passow, "abc124");
		click(login, R.id.bt_login);
		waitToast("密码错误");
		// 115 (an empty field) cannot come from the screen, whose checks stop first
		login.onFinish(true, "{\"code\":\"115\"}", "login");
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		// a page that is not the JSON reply (a Wi-Fi sign-in page), with or without a brace: nothing happens
		for (String page : new String[] { "<html>Wi-Fi</html>", "<style>p{color:red}</style>" }) {
			// Each page is passed with both the login and the register tag; neither may finish the
			// screen or save anything.
			login.onFinish(true, page, "login");
			login.onFinish(true, page, "register");
		}
		assertFalse(login.isFinishing());
		assertEquals("", saved("isLogining"));
	}

	/**
	 * Signs in once through each third-party row in turn.
	 */
	@Test
	public void thirdPartySignInForEachPlatform() throws Exception {
		// rows and names are matched by index: the row at index i must produce the nickname at
		// index i.
		int[] rows = { R.id.rela_qq, R.id.rela_wechat, R.id.rela_weibo };
		String[] names = { "QQ用户", "微信用户", "微博用户" };
		for (int i = 0; i < rows.length; i++) {
			LoginActivity login = TestSupport.fromSettings(R.id.rela_clickLogin, LoginActivity.class);
			click(login, rows[i]);
			TestSupport.waitFor("signed in", () -> login.isFinishing());
			assertEquals("1", saved("isLogining"));
			assertEquals(names[i], saved("nickname"));
			assertEquals("100", TestSupport.call("GET", "api/favorite/list/", saved("token")).getString("code"));
			SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
			assertTrue(TestSupport.texts(settings.getWindow().getDecorView()).contains(names[i]));
			// Clears the stored values so the next platform starts signed out and its assertions
			// see only its own sign-in.
			IApplication.getInstance().removeValue();
		}
	}

	/**
	 * Walks the whole reset: the login screen, a code request, a wrong and then a right code,
	 * mismatched and then matching passwords, and a sign-in with the new password.
	 */
	@Test
	public void forgotPasswordResetsIt() throws Exception {
		String mobile = TestSupport.newMobile();
		TestSupport.call("POST", "api/register/", null, "username", mobile, "password", "abc123");
		LoginActivity login = TestSupport.fromSettings(R.id.rela_clickLogin, LoginActivity.class);
		type(login, R.id.et_login_username, mobile);
		// The typed number has to arrive in ForgetPwActivity through the started intent.
		click(login, R.id.tv_forget);
		ForgetPwActivity forget = Robolectric
				.buildActivity(ForgetPwActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals(mobile, ((EditText) forget.findViewById(R.id.et_username)).getText().toString());
		TextView send = (TextView) forget.findViewById(R.id.btn_send_again);
		click(forget, R.id.btn_send_again);
		// While the countdown runs, the send button shows the remaining seconds and is not
		// clickable.
		TestSupport.waitFor("countdown", () -> send.getText().toString().matches("重新发送\\(\\d+\\)"));
		assertFalse(send.isClickable());
		TestSupport.waitFor("SMS code", () -> sms(mobile) != null);
		String code = sms(mobile);
		// Picks a code that cannot equal the real one: 111111 when the real code is 000000, and
		// 000000 otherwise.
		type(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(forget, R.id.bt_next);
		TestSupport.waitFor("tv_err", () -> forget.findViewById(R.id.tv_err).getVisibility() == View.VISIBLE);
		type(forget, R.id.et_code, code);
		click(forget, R.id.bt_next);
		Intent confirmIntent = nextStarted(forget);
		assertEquals(ConfirmPasswActivity.class.getName(), confirmIntent.getComponent().getClassName());

		ConfirmPasswActivity confirm = Robolectric.buildActivity(ConfirmPasswActivity.class, confirmIntent).setup().get();
		type(confirm, R.id.et_newpassw, "new456");
		type(confirm, R.id.edit_sure_psw, "new457");
		click(confirm, R.id.bt_sure);
		// Mismatched passwords must show tv_err.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_err).getVisibility());
		type(confirm, R.id.edit_sure_psw, "new456");
		click(confirm, R.id.bt_sure);
		Intent back = nextStarted(confirm);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(confirm.isFinishing());

		// The login screen is rebuilt from the intent ConfirmPasswActivity started, and the new
		// password must sign in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		type(again, R.id.et_login_username, mobile);
		type(again, R.id.et_login_passow, "new456");
		click(again, R.id.bt_login);
		TestSupport.waitFor("signed in", () -> again.isFinishing());
		assertEquals("1", saved("isLogining"));
	}

	/**
	 * The resend must go to the number in the field, not to the one in the intent, and after the
	 * reply only one timer thread may remain.
	 */
	@Test
	public void resendGoesToTheTypedNumberWithOneCountdown() throws Exception {
		String mobile = TestSupport.newMobile();
		TestSupport.call("POST", "api/register/", null, "username", mobile, "password", "abc123");
		// Threads already alive before the screen starts are left out of the counts below.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPwActivity.class)
				.putExtra("mobile", TestSupport.newMobile());
		ForgetPwActivity forget = Robolectric.buildActivity(ForgetPwActivity.class, intent).setup().get();
		type(forget, R.id.et_username, mobile);
		click(forget, R.id.btn_send_again);
		TestSupport.waitFor("SMS code", () -> sms(mobile) != null);
		// Waits until the request thread has ended.
		TestSupport.waitFor("reply", () -> TestSupport.newThreads(before, HttpRequest.class.getName()) == 0);
		// HttpRequest posts its reply to the main looper, so idling the looper runs onFinish here.
		shadowOf(Looper.getMainLooper()).idle();
		// the reply restarts the countdown on a new timer, and the first one stops
		TestSupport.waitFor("one timer", () -> TestSupport.newThreads(before, "java.util.TimerThread") == 1);
	}

	/**
	 * Each failure code from the send, check and reset steps shows its own message and keeps the
	 * user on the screen; the old password still works afterwards.
	 */
	@Test
	public void resetCodesShowTheirMessage() throws Exception {
		String mobile = TestSupport.newMobile();
		TestSupport.call("POST", "api/register/", null, "username", mobile, "password", "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPwActivity.class)
				.putExtra("mobile", TestSupport.newMobile());
		ForgetPwActivity forget = Robolectric.buildActivity(ForgetPwActivity.class, intent).setup().get();
		click(forget, R.id.btn_send_again);
		waitToast("手机号不存在"); // 113
		// Codes this server is not set up to send here are passed in with the tag the send request
		// uses.
		forget.onFinish(true, "{\"code\":\"115\"}", "yanzhengma");
		assertEquals("发送验证码失败", ShadowToast.getTextOfLatestToast());
		forget.onFinish(true, "{\"code\":\"500\"}", "yanzhengma");
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_username, TestSupport.newMobile());
		type(forget, R.id.et_code, "123456");
		click(forget, R.id.bt_next);
		waitToast("手机号不存在"); // 114
		ShadowToast.reset();
		forget.onFinish(true, "{\"code\":\"115\"}", "yaz");
		assertEquals(View.VISIBLE, forget.findViewById(R.id.tv_err).getVisibility());
		// A failed code check must keep the user on this screen, with no activity started.
		assertNull(shadowOf(forget).getNextStartedActivity());

		// Requests a real code for the registered number, which sms() then returns for the cases
		// below.
		TestSupport.call("POST", "api/verification/code/reset_login_password/", null, "mobile", mobile);
		// Each row is a number, a code, a new password and the expected toast: a wrong code, a
		// password with an underscore, and an unregistered number. The rows are built after the
		// request, so sms(mobile) returns the new code.
		String[][] cases = { { mobile, "000000".equals(sms(mobile)) ? "111111" : "000000", "abc456", "验证码无效" },
				{ mobile, sms(mobile), "abc_456", "重置密码失败" }, { TestSupport.newMobile(), "123456", "abc456", "手机号不存在" } };
		ConfirmPasswActivity confirm = null;
		for (String[] c : cases) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmPasswActivity.class)
					.putExtra("mobile", c[0]).putExtra("code", c[1]);
			confirm = Robolectric.buildActivity(ConfirmPasswActivity.class, i).setup().get();
			type(confirm, R.id.et_newpassw, c[2]);
			type(confirm, R.id.edit_sure_psw, c[2]);
			click(confirm, R.id.bt_sure);
			waitToast(c[3]);
			assertFalse(confirm.isFinishing());
		}
		// confirm is the screen from the last row; the 500 is passed in with the reset request's
		// tag.
		confirm.onFinish(true, "{\"code\":\"500\"}", "resetpaswd");
		assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
		// the old password still logs in: nothing was reset
		assertEquals("221", TestSupport.call("POST", "api/login/", null, "username", mobile, "password", "abc123")
				.getString("code"));
	}

	@Test
	public void registActivityShowsItsForm() {
		RegistActivity regist = Robolectric.setupActivity(RegistActivity.class);
		// The form is the first child of the content view. Its children are checked by position: 0
		// is the title, 1 and 2 are the hints, and 4 is the button.
		ViewGroup form = (ViewGroup) ((ViewGroup) regist.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("注册", ((TextView) form.getChildAt(0)).getText().toString());
		assertEquals("请输入手机号", ((EditText) form.getChildAt(1)).getHint().toString());
		assertEquals("请输入验证码", ((EditText) form.getChildAt(2)).getHint().toString());
		assertEquals("注册", ((TextView) form.getChildAt(4)).getText().toString());
	}

	/**
	 * Boundary checks for the three StringUtils patterns.
	 */
	@Test
	public void stringUtilsFormats() {
		assertTrue(StringUtils.isMobile("13800138000"));
		// Ten digits, twelve digits, a leading 2 and a letter must all fail.
		for (String bad : new String[] { null, "1380013800", "138001380001", "23800138000", "1380013800a" }) {
			assertFalse(bad, StringUtils.isMobile(bad));
		}
		assertTrue(StringUtils.isPassword("abc123"));
		assertTrue(StringUtils.isPassword("ABCdef1234567890"));
		assertTrue(StringUtils.isPassword("abc")); // the length of 6 is LoginActivity's own check
		// The last string has 17 characters, one past the limit; Chinese characters, spaces and
		// symbols are outside the allowed set.
		for (String bad : new String[] { null, "", "abc 123", "abc-123", "密码123456", "abcdefgh123456789" }) {
			assertFalse(bad, StringUtils.isPassword(bad));
		}
		assertTrue(StringUtils.isEmail("user.name+x@mail.example.com"));
		for (String bad : new String[] { null, "user", "user@", "user@mail", "@mail.com", "user@mail.c" }) {
			assertFalse(bad, StringUtils.isEmail(bad));
		}
	}

	/**
	 * Wraps the checked exception so the call fits inside waitFor lambdas and array initialisers.
	 */
	private static String sms(String mobile) {
		try {
			return TestSupport.smsCode(mobile);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

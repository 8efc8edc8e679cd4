/*
 * Robolectric tests of the settings screen against the test server. They run with native graphics
 * so that real bitmaps can be drawn, encoded as JPEG and read back pixel by pixel. Signed out,
 * every row that needs a user leads to LoginActivity. Signed in, a nickname edit reaches both the
 * server and the saved values. The avatar is followed from the choice dialog, through the camera
 * or the gallery (fed by the PictureStore provider), into ImageClippingActivity, whose result
 * clip() checks for size. The upload is then compared byte for byte with the server's copy, and
 * with the round picture on screen, by uploadedAndShown(). Logout and a refused logout are also
 * covered.
 */
package com.cn.taldedex;

import static com.cn.taldedex.TestSupport.click;
import static com.cn.taldedex.TestSupport.nextStarted;
import static com.cn.taldedex.TestSupport.saved;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.activity.GallerySingleChoiceActivity;
import com.cn.taldedex.activity.ImageClippingActivity;
import com.cn.taldedex.activity.LoginActivity;
import com.cn.taldedex.activity.SettingsActivity;
import com.cn.taldedex.activity.ShowResourcesActivity;
import com.cn.taldedex.utils.ConstantUtil;
import com.cn.taldedex.view.HeadSelectPop;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: rows signed out and in, nickname, avatar (camera and gallery), logout, clipping. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	private static JSONObject relogin(String mobile) throws Exception {
		// Logs in again through the API with the test password to read the userinfo that the
		// server has stored, separately from what the app saved on the device.
		return TestSupport.call("POST", "api/login/", null, "username", mobile, "password", "abc123")
				.getJSONObject("userinfo");
	}

	/** A picture file of three colour bands side by side, each band w x h. */
	private static File picture(File file, int w, int h) throws Exception {
		// The bitmap is three bands wide. For example, w 200 and h 400 give a 600 by 400 picture.
		Bitmap b = Bitmap.createBitmap(3 * w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			Paint p = new Paint();
			p.setColor(colors[i]);
			// Band i covers x from i*w to (i+1)*w: red, then green, then blue.
			c.drawRect(i * w, 0, (i + 1) * w, h, p);
		}
		// Creates the folder so that the camera output path, or the Pictures folder, can be
		// written to.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A high JPEG quality keeps the band colours close to pure for the later pixel checks.
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	@Test
	public void signedOutEveryRowThatNeedsAUserOffersLogin() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertTrue(TestSupport.texts(settings.getWindow().getDecorView()).containsAll(
				Arrays.asList("点击登录", "马上登录")));
		assertEquals(View.GONE, settings.findViewById(R.id.lin_edit).getVisibility());
		// getNextStartedActivity takes the intent off the queue, so each pass sees only the
		// activity started by its own click.
		for (int id : new int[] { R.id.img_touxiang, R.id.rela_clickLogin, R.id.lin_edit, R.id.setting_ivWrite,
				R.id.lin_MyCollect, R.id.lin_Mycomment, R.id.btn_exit }) {
			click(settings.findViewById(id));
			Intent next = shadowOf(settings).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		}
		assertTrue(settings.isFinishing()); // "马上登录" leaves the settings screen for the login
	}

	@Test
	public void signedInShowsNicknameAndEnterSavesANewOne() throws Exception {
		String mobile = TestSupport.signIn();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// The nickname as the app saved it at sign-in, which the screen must show.
		String nickname = saved("nickname");
		assertTrue(TestSupport.texts(settings.getWindow().getDecorView()).containsAll(
				Arrays.asList(nickname, "退出登录")));
		assertEquals(View.GONE, settings.findViewById(R.id.rela_clickLogin).getVisibility());
		// offline, the row only says so, and stays tappable for when the network is back
		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline; the saved network info is put
		// back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(settings.findViewById(R.id.lin_edit));
		assertEquals("网络出现异常", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.findViewById(R.id.lin_edit).isClickable());
		assertTrue(settings.findViewById(R.id.setting_ivWrite).isClickable());
		shadowOf(cm).setActiveNetworkInfo(net);
		click(settings.findViewById(R.id.lin_edit));
		EditText edit = (EditText) settings.findViewById(R.id.edit_name);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("云朵新名字");
		// Pressing Enter in the field submits the new nickname to the server.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestSupport.waitFor("修改成功", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("云朵新名字", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(TestSupport.texts(settings.getWindow().getDecorView()).contains("云朵新名字"));
		assertEquals("云朵新名字", saved("nickname"));
		// The server's own stored nickname, not only the app's copy, has changed.
		assertEquals("云朵新名字", relogin(mobile).getString("nickname"));
	}

	/** From the signed-in settings screen: the avatar's dialog and its button. */
	private static void chooseInDialog(SettingsActivity settings, int button) {
		click(settings.findViewById(R.id.img_touxiang));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.findViewById(button));
		// Choosing a button must also close the dialog.
		assertFalse(dialog.isShowing());
	}

	/** The upload's answer: the avatar URL saved, the server's stored picture, and what the screen shows. */
	private static void uploadedAndShown(SettingsActivity settings, String mobile) throws Exception {
		ImageView head = (ImageView) settings.findViewById(R.id.img_touxiang);
		// The avatar value stays empty until the upload's reply arrives, so the test polls for it.
		TestSupport.waitFor("avatar url", () -> !saved("avatar").isEmpty());
		String url = saved("avatar");
		// The URL is the server's files/avatar/ path, starting with this user's uid.
		assertTrue(url, url.startsWith(TestSupport.server() + "files/avatar/" + saved("uid") + "-"));
		assertEquals(url, relogin(mobile).getString("avatar"));
		byte[] stored;
		try (InputStream in = new URL(url).openStream()) {
			stored = in.readAllBytes();
		}
		File sent = new File(Environment.getExternalStorageDirectory(), "yunduo/userheader.jpg");
		// The server stores exactly the bytes of the file that the app wrote to external storage
		// and sent.
		assertArrayEquals(Files.readAllBytes(sent.toPath()), stored);
		// 300 pixels wide, the clipping size used by both avatar tests.
		assertEquals(300, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
		TestSupport.waitFor("round picture shown", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 300);
		Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
		// The corner pixel is fully transparent and the centre is opaque, so the picture shown is
		// drawn round, not square.
		assertEquals(0, Color.alpha(shown.getPixel(2, 2)));
		assertEquals(255, Color.alpha(shown.getPixel(150, 150)));
		// opened again, the settings screen loads the saved avatar from the server, drawn round
		SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
		ImageView head2 = (ImageView) again.findViewById(R.id.img_touxiang);
		// The settings screen opened again shows the avatar through the image loader's rounded
		// drawable.
		TestSupport.waitFor("avatar loaded", () -> head2.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	@Test
	public void avatarFromCameraIsClippedUploadedAndShown() throws Exception {
		String mobile = TestSupport.signIn();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		chooseInDialog(settings, R.id.btn_camera);
		IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
		// The camera is asked for a photo with an output file, under the dialog's PICK_FROM_CAMERA
		// request code.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(HeadSelectPop.HeadPicListener.PICK_FROM_CAMERA, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 600 by 400 photo where the camera would have saved it.
		picture(new File(output.getPath()), 200, 400); // the camera's photo
		// Sends the camera's OK back to the settings screen with no data intent, as a camera that
		// saved to EXTRA_OUTPUT may do.
		shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult toClip = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(ConstantUtil.REQUEST_CLIPPING, toClip.requestCode);
		// The clipping request carries the photo's path, not the URI.
		assertEquals(output.getPath(), toClip.intent.getStringExtra(ConstantUtil.INTENT_INFO1));
		// The clipped picture must be 300 square, and its result goes back to settings to start
		// the upload.
		shadowOf(settings).receiveResult(toClip.intent, Activity.RESULT_OK, clip(toClip.intent, 300));
		uploadedAndShown(settings, mobile);
	}

	/** A camera that answers OK but leaves no photo: the clipping screen still opens (and says so). */
	@Test
	public void cameraWithoutAPhotoStillOpensTheClipping() throws Exception {
		TestSupport.signIn();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		chooseInDialog(settings, R.id.btn_camera);
		IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
		// No file was written to the output path before this OK.
		shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(ConstantUtil.REQUEST_CLIPPING, shadowOf(settings).getNextStartedActivityForResult().requestCode);
	}

	/** The device's picture store, answering the one picture path the test gives it. */
	public static class PictureStore extends ContentProvider {
		/**
		 * Set by the test before the provider is registered, and read by every query.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { 1, path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void avatarFromGalleryIsClippedUploadedAndShown() throws Exception {
		String mobile = TestSupport.signIn();
		PictureStore.path = picture(new File(Environment.getExternalStorageDirectory(), "Pictures/p1.jpg"), 300, 500)
				.getPath();
		// Registered under MediaStore's authority, so the gallery's queries of the image store
		// reach this provider.
		Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		chooseInDialog(settings, R.id.btn_xiangce);
		IntentForResult toGallery = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(GallerySingleChoiceActivity.class.getName(), toGallery.intent.getComponent().getClassName());
		GallerySingleChoiceActivity gallery = Robolectric
				.buildActivity(GallerySingleChoiceActivity.class, toGallery.intent).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gv_img);
		// The grid shows exactly the one picture that the provider lists.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		IntentForResult toClip = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(ConstantUtil.REQUEST_CLIPPING, toClip.requestCode);
		// The gallery passes the chosen file's path on to the clipping screen.
		assertEquals(PictureStore.path, toClip.intent.getStringExtra(ConstantUtil.INTENT_INFO1));
		shadowOf(gallery).receiveResult(toClip.intent, Activity.RESULT_OK, clip(toClip.intent, 300));
		// With the clip confirmed, the gallery closes with OK, and its result intent goes on to
		// settings as the gallery's answer.
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		shadowOf(settings).receiveResult(toGallery.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		uploadedAndShown(settings, mobile);
	}

	@Test
	public void clippingReturnsTheCentreSquare() throws Exception {
		// Bands of 100 by 100 make a 300 by 100 picture. Its centre square, x 100 to 200, is the
		// whole green band.
		File wide = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg"), 100, 100);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageClippingActivity.class)
				.putExtra(ConstantUtil.INTENT_INFO1, wide.getPath()).putExtra(ConstantUtil.INTENT_SIZE, 50);
		Bitmap out = BitmapFactory.decodeFile(clip(intent, 50).getStringExtra(ConstantUtil.INTENT_RESLUT));
		// The points sampled in the 50 by 50 result lie near two corners and at the centre. All of
		// them must come from the green band.
		for (int[] p : new int[][] { { 8, 8 }, { 25, 25 }, { 42, 42 } }) {
			int px = out.getPixel(p[0], p[1]);
			// The loose thresholds allow for JPEG and scaling blur. The hex colour is the message
			// if the check fails.
			assertTrue(Integer.toHexString(px), Color.green(px) > 200 && Color.red(px) < 60 && Color.blue(px) < 60);
		}
		clip(new Intent(intent).putExtra(ConstantUtil.INTENT_SIZE, 0), 300); // no size given: 300 pixels square
		// cancel: no picture
		ImageClippingActivity cancel = Robolectric.buildActivity(ImageClippingActivity.class, intent).setup().get();
		click(cancel.findViewById(R.id.clip_cancel));
		assertTrue(cancel.isFinishing());
		// Cancel finishes without a picture and with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		// an unreadable picture: the message, and no result on OK
		Intent missing = new Intent(intent).putExtra(ConstantUtil.INTENT_INFO1, wide.getPath() + ".none");
		ImageClippingActivity bad = Robolectric.buildActivity(ImageClippingActivity.class, missing).setup().get();
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		// OK with no picture loaded neither closes the screen nor sets a result.
		click(bad.findViewById(R.id.clip_ok));
		assertFalse(bad.isFinishing());
		assertNull(shadowOf(bad).getResultIntent());
	}

	/** Confirms the clipping screen; its result must be a square picture of the given size. */
	private static Intent clip(Intent intent, int size) {
		// A fresh clipping screen is built for each call, so the same intent can be clipped more
		// than once with different sizes.
		ImageClippingActivity clipping = Robolectric.buildActivity(ImageClippingActivity.class, intent).setup().get();
		click(clipping.findViewById(R.id.clip_ok));
		assertEquals(Activity.RESULT_OK, shadowOf(clipping).getResultCode());
		// The result names a file, read from the INTENT_RESLUT extra, which is decoded to check
		// its size.
		Bitmap out = BitmapFactory.decodeFile(shadowOf(clipping).getResultIntent().getStringExtra(ConstantUtil.INTENT_RESLUT));
		assertEquals(size, out.getWidth());
		assertEquals(size, out.getHeight());
		return shadowOf(clipping).getResultIntent();
	}

	@Test
	public void logoutForgetsTheUserAndOpensLogin() throws Exception {
		TestSupport.signIn();
		String token = saved("token");
		ShowResourcesActivity main = Robolectric.setupActivity(ShowResourcesActivity.class);
		// The main screen's left menu opens settings, so the logout can be seen to close the main
		// screen as well.
		click(main.findViewById(R.id.left_menu));
		Intent toSettings = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
		click(settings.findViewById(R.id.btn_exit));
		// The activity started by the logout's reply is picked up through TestSupport's
		// nextStarted.
		Intent next = nextStarted(settings);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		// Logout clears the saved values to empty strings rather than leaving the old user's.
		assertEquals("", saved("isLogining"));
		assertEquals("", saved("token"));
		assertEquals("", saved("nickname"));
		// The old token is refused by the server with code 115, so the session really ended there.
		assertEquals("115", TestSupport.call("GET", "api/favorite/list/", token).getString("code"));
		SettingsActivity after = Robolectric.setupActivity(SettingsActivity.class);
		assertTrue(TestSupport.texts(after.getWindow().getDecorView()).contains("马上登录"));
	}

	@Test
	public void logoutWithoutATokenIsRefused() throws Exception {
		TestSupport.signIn();
		// Only the app's copy of the token is blanked, and the user is still marked as signed in.
		IApplication.getInstance().saveValue("token", "");
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		click(settings.findViewById(R.id.btn_exit));
		// The server refuses a logout with no token, and the app shows its logout-error toast.
		TestSupport.waitFor("227", () -> "退出登录异常".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
		// After the refused logout, nothing opens, the screen stays, and the user is still marked
		// as signed in.
		assertEquals("1", saved("isLogining"));
	}
}

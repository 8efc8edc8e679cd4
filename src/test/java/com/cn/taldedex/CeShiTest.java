/*
 * Runs the test screen in native graphics mode so that bitmaps decode and their pixels can be
 * compared. The menu icon is compared with default_img2 decoded directly: it has the same width
 * but different pixels. A tap opens the latest popup and swaps the icon's width and height. A
 * second tap closes the popup and restores both sizes.
 */
package com.cn.taldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cn.taldedex.activity.CeShiActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** The test screen (CeShiActivity): its blurred menu icon and the menu it opens and closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CeShiTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.server();
	}

	/**
	 * Throws ClassCastException if the view holds any drawable other than a BitmapDrawable.
	 */
	private static Bitmap icon(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void blurredIconThenMenuOpensAndCloses() {
		CeShiActivity screen = Robolectric.setupActivity(CeShiActivity.class);
		ImageView menu = (ImageView) screen.findViewById(R.id.left_menu);
		Bitmap original = BitmapFactory.decodeResource(screen.getResources(), R.drawable.default_img2);
		Bitmap shown = icon(menu);
		assertEquals(original.getWidth(), shown.getWidth());
		assertFalse(original.sameAs(shown)); // blurred

		menu.performClick();
		// Idling runs the work the click posted, so the popup and the new icon exist before they
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// A quarter turn swaps the sides: a 40×60 icon becomes 60 wide, its old height.
		assertEquals(original.getHeight(), icon(menu).getWidth()); // turned a quarter

		menu.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pop.isShowing());
		assertEquals(original.getWidth(), icon(menu).getWidth()); // a full turn back
		assertEquals(original.getHeight(), icon(menu).getHeight());
	}
}

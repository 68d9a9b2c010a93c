/*
 * Starts the player from the welcome page with the camera running, and checks that a tap hides its
 * toolbars and a second tap slides the right-hand bar back from where it stopped.
 */
package com.teltelix.sportdv.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/** The player page as the sport-DV start page opens it on the camera's live view. */
@RunWith(RobolectricTestRunner.class)
public class DV_VidoPlayerActivityTest {

	/**
	 * A down and an up at the same point, 50 ms apart, so the page sees one short tap.
	 */
	private static void tap(DV_VidoPlayerActivity player, float x, float y) {
		long t = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aTapHidesTheToolbarsAndTheNextSlidesTheBottomBarBackFromWhereItWent() throws Exception {
		AppTestSupport.grantPermissions();
		CameraStandIn camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		try {
			AppTestSupport.open(new Intent(AppTestSupport.app(), WelcomeActivity.class));
			DV_VidoPlayerActivity player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 10000);
			assertNotNull(player);
			final View bar = player.findViewById(R.id.right_tool_ll);
			View root = player.getWindow().getDecorView();
			// Taps the middle of the window, away from the bars themselves.
			float x = root.getWidth() / 2f;
			float y = root.getHeight() / 2f;
			tap(player, x, y);
			AppTestSupport.run(800);
			// A positive X translation after the 800 ms animation means the bar moved right, off
			// the edge.
			float hidden = bar.getTranslationX();
			assertTrue("hidden off the right edge: " + hidden, hidden > 0);

			tap(player, x, y);
			// The slide back starts where the bar went.
			assertEquals(hidden, bar.getTranslationX(), 0.5f);
			AppTestSupport.run(800);
			// Another 800 ms later, the bar must be back at 0, within half a pixel.
			assertEquals(0f, bar.getTranslationX(), 0.5f);
			AppTestSupport.idle();
		} finally {
			// Stopped in finally, so a failed check does not leave the camera running for later
			// tests.
			camera.stop();
		}
	}
}

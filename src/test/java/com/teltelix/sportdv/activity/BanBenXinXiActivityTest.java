/*
 * Opens BanBenXinXiActivity against a running camera and checks that its btn_version button
 * produces a toast carrying the camera's version reply.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class BanBenXinXiActivityTest {

	private CameraStandIn camera;

	@After
	public void tearDown() {
		// The camera is started inside the test, so tearDown stops it only if it exists.
		if (camera != null) {
			camera.stop();
		}
	}

	@Test
	public void theVersionButtonShowsTheCamerasVersionReply() throws Exception {
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		Activity page = AppTestSupport.open(new Intent(AppTestSupport.app(), BanBenXinXiActivity.class));
		page.findViewById(R.id.btn_version).performClick();
		// The reply comes back after the click, so this polls up to 10 s for a toast that contains
		// the reply's fields, spaces included.
		assertTrue(AppTestSupport.runUntil(10000, () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains(" 3012  0  STANDIN-DV-1.0 ")));
	}
}

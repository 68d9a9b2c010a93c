package com.teltelix.sportdv.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private CameraStandIn camera;

	@Before
	public void setUp() {
		AppTestSupport.grantPermissions();
	}

	@After
	public void tearDown() {
		if (camera != null) {
			camera.stop();
		}
	}

	@Test
	public void connectsToTheCameraAndOpensThePlayerOnTheLiveAddress() throws Exception {
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		AppTestSupport.open(new Intent(AppTestSupport.app(), WelcomeActivity.class));

		DV_VidoPlayerActivity player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 10000);
		assertNotNull("the player page opens", player);
		String live = DeviceSingleton.getSingleton().livingAddress();
		assertEquals("rtsp://" + Const.CAMERA_HOST + ":554/xxx.mov", live);
		assertTrue(AppTestSupport.visibleText(player.getWindow().getDecorView()).contains(live));
		assertEquals("1", camera.getMode());
	}

	@Test
	public void withNoCameraItPromptsToConnect() throws Exception {
		AppTestSupport.open(new Intent(AppTestSupport.app(), WelcomeActivity.class));
		assertTrue(AppTestSupport.runUntil(20000, () -> {
			Dialog d = AppTestSupport.latestDialog();
			return d != null && d.isShowing() && AppTestSupport.visibleText(d.getWindow().getDecorView())
					.contains(AppTestSupport.app().getString(R.string.select_local_files));
		}));
	}
}

/*
 * Checks how the welcome page starts. With the camera reachable, it sets up the camera and opens
 * the player on the live address. Without one, it shows a prompt until a Wi-Fi connected broadcast
 * lets it go on. A refused storage permission must still let the page be torn down. Permissions
 * are granted before each test, and the camera is started only by the tests that need it.
 */
package com.teltelix.sportdv.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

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
		// Null when the test never started the camera.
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
		// The live address is an RTSP URL on the camera host at port 554, and the player page must
		// show it as text.
		assertEquals("rtsp://" + Const.CAMERA_HOST + ":554/xxx.mov", live);
		assertTrue(AppTestSupport.visibleText(player.getWindow().getDecorView()).contains(live));
		// Start-up is expected to set the camera to mode 1 and give it today's date in yyyy-MM-dd
		// form.
		assertEquals("1", camera.getMode());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), camera.getDate());
		// The stored language must be 0; a result of 100, the default passed here, would mean it
		// was never written.
		assertEquals(0, SPUtil.get(AppTestSupport.app(), SettingKey.device_luaguage, 100));
	}

	@Test
	public void withNoCameraItPromptsToConnect() throws Exception {
		AppTestSupport.open(new Intent(AppTestSupport.app(), WelcomeActivity.class));
		// Up to 20 seconds, since the prompt only appears after the page fails to reach the
		// camera.
		assertTrue(AppTestSupport.runUntil(20000, () -> {
			Dialog d = AppTestSupport.latestDialog();
			return d != null && d.isShowing() && AppTestSupport.visibleText(d.getWindow().getDecorView())
					.contains(AppTestSupport.app().getString(R.string.select_local_files));
		}));
	}

	@Test
	public void whenTheCamerasWifiConnectsLaterThePlayerOpens() throws Exception {
		// Reuses the previous test to reach the prompt, then starts the camera and broadcasts a
		// network-state change for a connected Wi-Fi network.
		withNoCameraItPromptsToConnect();
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppTestSupport.app().sendBroadcast(connected);
		assertNotNull("the player page opens", AppTestSupport.follow(DV_VidoPlayerActivity.class, 10000));
	}

	@Test
	public void leavingAfterRefusingTheStoragePermission() throws Exception {
		// Denies storage after setUp granted it, so setup() leads the page to ask for it.
		shadowOf(AppTestSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(AppTestSupport.app(), WelcomeActivity.class)).setup();
		ShadowActivity.PermissionsRequest asked = shadowOf(welcome.get()).getLastRequestedPermission();
		// Refuses every requested permission, in the same order as the request.
		int[] refused = new int[asked.requestedPermissions.length];
		java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
		welcome.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
		// The page must get through the rest of its lifecycle after the refusal.
		welcome.pause().stop().destroy();
		assertTrue(welcome.get().isDestroyed());
	}
}

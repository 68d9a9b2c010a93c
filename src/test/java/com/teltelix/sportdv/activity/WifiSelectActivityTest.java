/*
 * Covers the screen that lists nearby Wi-Fi networks and joins the camera's. A new network asks
 * for a password and saves a configuration, while a known one only asks to confirm; each
 * successful join ends on the video player showing the live address. Two tests follow failures,
 * one with no camera and one where the camera stops after its heartbeat, and each expects a toast
 * instead of the player. setUp gives the WifiManager shadow one scan result for SSID, so the list
 * holds exactly that row. joined() is called where the phone would have connected.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.utils.DeviceSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class WifiSelectActivityTest {

	private static final String SSID = "CARDV-0008";

	/**
	 * Null in the test that runs without a camera, which is why tearDown checks it.
	 */
	private CameraStandIn camera;
	private WifiManager wifi;

	@Before
	public void setUp() {
		AppTestSupport.grantPermissions();
		wifi = (WifiManager) AppTestSupport.app().getSystemService(Context.WIFI_SERVICE);
		ScanResult found = new ScanResult();
		found.SSID = SSID;
		found.BSSID = "02:00:00:00:00:08";
		found.capabilities = "[WPA2-PSK-CCMP][ESS]";
		found.level = -45;
		shadowOf(wifi).setScanResults(Arrays.asList(found));
	}

	@After
	public void tearDown() throws Exception {
		if (camera != null) {
			// Lets the app's queued camera commands finish before the camera goes.
			AppTestSupport.idle();
			camera.stop();
		}
	}

	/** The phone is on the camera's Wi-Fi, as Android reports once the network is joined. */
	private static void joined() {
		ConnectivityManager cm = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Opens the screen, refreshes its list and taps the camera's network. */
	private static WifiSelectActivity tapTheCamera() throws Exception {
		WifiSelectActivity select = (WifiSelectActivity) AppTestSupport.open(new Intent(AppTestSupport.app(), WifiSelectActivity.class));
		// Refresh reads the scan results set in setUp; exactly one row must appear, naming the
		// camera's SSID.
		select.findViewById(R.id.refresh_wifi).performClick();
		ListView list = (ListView) select.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(AppTestSupport.visibleText(list.getAdapter().getView(0, null, list)).contains(SSID));
		// The row view is built from the adapter and passed along, so the click handler receives a
		// real view.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return select;
	}

	private static void typeThePassword() {
		Dialog password = AppTestSupport.latestDialog();
		((EditText) password.findViewById(R.id.view_dialog_edit)).setText("12345678");
		// Confirms 12345678, which the first test then expects to find saved as the network's key.
		password.findViewById(R.id.view_dialog_positive).performClick();
	}

	private static void opensThePlayer() throws Exception {
		DV_VidoPlayerActivity player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 15000);
		assertNotNull(player);
		assertTrue(AppTestSupport.visibleText(player.getWindow().getDecorView())
				.contains(DeviceSingleton.getSingleton().livingAddress()));
	}

	@Test
	public void aNewNetworkAsksItsPasswordThenJoinsAndOpensThePlayer() throws Exception {
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		tapTheCamera();
		typeThePassword();

		// Android keeps both SSID and preSharedKey wrapped in double quotes, so the saved
		// configuration holds the quoted name and the quoted password.
		WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"" + SSID + "\"", saved.SSID);
		assertEquals("\"12345678\"", saved.preSharedKey);
		// The network enabled last must be the one just saved, compared by its network id.
		assertEquals(saved.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		// Joining is reported only after the configuration checks, and the player must then open
		// within fifteen seconds.
		joined();
		opensThePlayer();
	}

	@Test
	public void aKnownNetworkIsJoinedAgainWithoutItsPassword() throws Exception {
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		// A configuration already saved under the same quoted SSID makes the network known, so
		// tapping it only asks to connect.
		WifiConfiguration known = new WifiConfiguration();
		known.SSID = "\"" + SSID + "\"";
		known.preSharedKey = "\"12345678\"";
		int id = wifi.addNetwork(known);
		tapTheCamera();
		Dialog ask = AppTestSupport.latestDialog();
		assertTrue(AppTestSupport.visibleText(ask.getWindow().getDecorView())
				.contains(AppTestSupport.app().getString(R.string.wifi_connect_device)));
		ask.findViewById(R.id.view_dialog_positive).performClick();
		// Confirming enables the existing network id, with no new configuration needed.
		assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		joined();
		opensThePlayer();
	}

	@Test
	public void whenThePhoneDoesNotJoinTheAttemptGivesUp() throws Exception {
		// No camera is started and joined() is never called, so the attempt cannot succeed.
		tapTheCamera();
		typeThePassword();
		// Each second of the attempt passes on the clock, without holding the main thread.
		Thread.sleep(1500);
		// After 1.5 s of real time and 2.5 s of looper time, no failure toast may have appeared
		// yet, so the attempt does not give up early.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertNull(ShadowToast.getTextOfLatestToast());
		final String failed = AppTestSupport.app().getString(R.string.connect_device_failed);
		// The give-up toast must then arrive within ten seconds, and no screen may be started.
		assertTrue(AppTestSupport.runUntil(10000, () -> failed.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, AppTestSupport.nextStarted());
	}

	@Test
	public void whenTheCameraGoesBeforeItsStateIsReadTheAttemptStillGivesUp() throws Exception {
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		tapTheCamera();
		typeThePassword();
		final Dialog connecting = AppTestSupport.latestDialog();
		joined();
		// The camera answers the heartbeat, then is switched off before the app asks its state.
		assertTrue(AppTestSupport.runUntil(5000, () -> !CarDvApplication.getInstance().isRelease));
		// Sleeps in 20 ms steps, for up to about five seconds, while the main looper has nothing
		// queued. The camera is therefore stopped as soon as the app posts its next work.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		camera.stop();
		final String gaveUp = AppTestSupport.app().getString(R.string.unsupport_device);
		// Both must hold at once: the connecting dialog is closed and the unsupport_device toast
		// is shown.
		assertTrue(AppTestSupport.runUntil(10000, () -> !connecting.isShowing() && gaveUp.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void belowApi24TheAppOpensThisScreenToChooseTheCamera() throws Exception {
		RegisterCarDvActivity register = (RegisterCarDvActivity) AppTestSupport.open(
				new Intent(AppTestSupport.app(), RegisterCarDvActivity.class));
		// As on an API 23 device (Robolectric runs API 24 and up).
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is changed only around the click and restored in finally, so later tests see the
		// real level even if the click throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
		try {
			register.findViewById(R.id.bnt_xyb).performClick();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// Below API 24, the next button starts this screen instead of the system Wi-Fi settings.
		assertEquals(WifiSelectActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
	}
}

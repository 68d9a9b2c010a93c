/*
 * Covers CarDvMallActivity from both sides. Opened directly with a link and jump_feature, it loads
 * exactly that link, a pull-down reloads it once, and back starts FeatureSelectActivity and
 * finishes. Entered from a registered, connected feature screen, it turns Wi-Fi off and asks the
 * user to reach an external network. Losing the camera then leaves that dialog in front, and
 * declining it leads through the reconnect dialog to the system's Wi-Fi settings. Only the second
 * test starts a camera, so tearDown waits and stops it only when one exists.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CarDvMallActivityTest {

	/**
	 * Null unless a test starts a camera.
	 */
	private CameraStandIn camera;

	@Before
	public void setUp() {
		AppTestSupport.grantPermissions();
	}

	@After
	public void tearDown() throws Exception {
		if (camera != null) {
			// Lets the app's queued camera commands finish before the camera goes.
			AppTestSupport.idle();
			camera.stop();
		}
	}

	@Test
	public void showsTheLinkPullingReloadsAndLeavingOpensTheFeatureScreen() throws Exception {
		// The query suffix makes the link differ from the default one, so the check below proves
		// the extra was used.
		String link = Const.defaultLink() + "?from=splash";
		CarDvMallActivity mall = (CarDvMallActivity) AppTestSupport.open(new Intent(AppTestSupport.app(), CarDvMallActivity.class)
				.putExtra("adWebUrl", link).putExtra("jump_feature", true));
		PullToRefreshWebView pull = (PullToRefreshWebView) mall.findViewById(R.id.view_mall_webview);
		WebView web = pull.getRefreshableView();
		assertEquals(link, shadowOf(web).getLastLoadedUrl());

		AppTestSupport.pullDown(pull);
		// One pull gives exactly one reload; a second reload here would mean the pull handler
		// fired twice.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		mall.findViewById(R.id.btn_back).performClick();
		// With jump_feature set, back starts the feature screen; the intent is only recorded, not
		// opened.
		assertEquals(FeatureSelectActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
		assertTrue(mall.isFinishing());
	}

	@Test
	public void forTheMallTheAppLeavesTheCamerasWifiAndOffersToReconnect() throws Exception {
		// Writes the activation prefs first, so the feature screen does not send the user to
		// registration.
		FeatureSelectActivityTest.registered();
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		final FeatureSelectActivity feature = (FeatureSelectActivity) AppTestSupport.open(
				new Intent(AppTestSupport.app(), FeatureSelectActivity.class));
		final ImageView icon = (ImageView) feature.findViewById(R.id.cardv_status_icon);
		final CarDvApplication app = CarDvApplication.getInstance();
		// Waits up to 10 s for both the app's connect flag and the connected icon, so the mall is
		// opened only from a connected state.
		assertTrue(AppTestSupport.runUntil(10000, () -> app.isConnect()
				&& shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.tachograph_connect));

		feature.findViewById(R.id.feature_mall).performClick();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		assertFalse("the camera's Wi-Fi is left", wifi.isWifiEnabled());
		// Mobile data cannot be switched on by an app here, so the user is asked to do it.
		Dialog external = AppTestSupport.latestDialog();
		assertTrue(AppTestSupport.visibleText(external.getWindow().getDecorView()).contains("Connect to external network"));

		// Drops the camera's connections; the app must notice within 5 s.
		camera.disconnectClients();
		assertTrue(AppTestSupport.runUntil(5000, () -> !app.isConnect()));
		assertEquals("losing the camera then shows no disconnect dialog", external, ShadowDialog.getLatestDialog());

		// The negative button gives up on the mall.
		external.findViewById(R.id.view_dialog_negative).performClick();
		// Giving up on the mall goes back to the camera: from API 24 on through the dialog that
		// leads to the system's Wi-Fi settings.
		Dialog reconnect = AppTestSupport.latestDialog();
		assertTrue(reconnect.isShowing());
		assertTrue(AppTestSupport.visibleText(reconnect.getWindow().getDecorView()).contains("To connect"));
		reconnect.findViewById(R.id.view_dialog_positive).performClick();
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, AppTestSupport.nextStarted().getAction());
	}
}

/*
 * Tests the feature screen's tiles and its camera status icon. Unregistered, the camera tile opens
 * registration; registered and connected, it opens the player on the camera's live address;
 * registered without a camera, it offers Wi-Fi or local files. Losing the camera switches the icon
 * to disconnected and shows the reconnect dialog. Also checks the built-in banner image and that
 * the mall tile opens the mall on the default link. Tests that need activation call registered
 * first; those that need the camera start one, which tearDown stops after the app's work has run.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.cont.Connect;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.view.ViewFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class FeatureSelectActivityTest {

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

	/** Begins behind the activation check: the prefs RegisterCarDvActivity writes on success. */
	static void registered() {
		// commit writes the prefs before returning, so they are in place when the activity is
		// opened next.
		PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit()
				.putString(RegisterCarDvActivity.CARDV_HDID, "hdid-behind-the-check")
				.putString(RegisterCarDvActivity.CARDV_REGISTER, Connect.CARDV_REGISTER_OK).commit();
	}

	private static FeatureSelectActivity open() throws Exception {
		return (FeatureSelectActivity) AppTestSupport.open(new Intent(AppTestSupport.app(), FeatureSelectActivity.class));
	}

	private static int icon(FeatureSelectActivity feature) {
		// Robolectric's drawable shadow reports the resource the icon's drawable came from, which
		// is compared with tachograph_connect or tachograph_disconnect.
		return shadowOf(((ImageView) feature.findViewById(R.id.cardv_status_icon)).getDrawable()).getCreatedFromResId();
	}

	private static void click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
	}

	@Test
	public void withNoCachedAdvertsTheBannerShowsTheBuiltInImage() throws Exception {
		FeatureSelectActivity feature = open();
		final ViewFlow banner = (ViewFlow) feature.findViewById(R.id.viewflow);
		// A fresh test has no cached adverts, so this waits up to 10 s for the selected banner
		// view to hold an image of positive width.
		assertTrue(AppTestSupport.runUntil(10000, () -> {
			Drawable d = ((ImageView) banner.getSelectedView()).getDrawable();
			return d != null && d.getIntrinsicWidth() > 0;
		}));
	}

	@Test
	public void unregisteredTheDvTileOpensRegistration() throws Exception {
		FeatureSelectActivity feature = open();
		// Without registration or a camera the icon starts disconnected.
		assertEquals(R.drawable.tachograph_disconnect, icon(feature));
		feature.findViewById(R.id.car_dv).performClick();
		assertEquals(RegisterCarDvActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void registeredAndConnectedTheDvTileOpensThePlayerOnTheLiveAddress() throws Exception {
		registered();
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		final FeatureSelectActivity feature = open();
		// The tile is clicked only once the icon shows connected, so the player path is the one
		// taken.
		assertTrue(AppTestSupport.runUntil(10000, () -> icon(feature) == R.drawable.tachograph_connect));
		feature.findViewById(R.id.car_dv).performClick();

		DV_VidoPlayerActivity player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 10000);
		assertNotNull(player);
		// The player is expected to show the address DeviceSingleton builds for the live stream.
		String live = DeviceSingleton.getSingleton().livingAddress();
		assertTrue(AppTestSupport.visibleText(player.getWindow().getDecorView()).contains(live));
	}

	@Test
	public void losingTheCameraMarksTheDvTileDisconnectedAndAsksToReconnect() throws Exception {
		registered();
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		final FeatureSelectActivity feature = open();
		assertTrue(AppTestSupport.runUntil(10000, () -> CarDvApplication.getInstance().isConnect()
				&& icon(feature) == R.drawable.tachograph_connect));
		camera.disconnectClients();
		// Dropping the camera's connections must turn the icon back to disconnected within 5 s.
		assertTrue(AppTestSupport.runUntil(5000, () -> icon(feature) == R.drawable.tachograph_disconnect));
		Dialog dialog = AppTestSupport.latestDialog();
		assertTrue(dialog.isShowing() && AppTestSupport.visibleText(dialog.getWindow().getDecorView()).contains("To connect"));
	}

	@Test
	public void registeredWithoutTheCameraTheDvTileOffersWifiOrLocalFiles() throws Exception {
		registered();
		final FeatureSelectActivity feature = open();
		// The 500 ms run lets the failed connection settle before the tile is clicked.
		AppTestSupport.run(500);
		feature.findViewById(R.id.car_dv).performClick();
		Dialog dialog = AppTestSupport.latestDialog();
		String text = AppTestSupport.visibleText(dialog.getWindow().getDecorView());
		assertTrue(text, text.contains(feature.getString(R.string.select_connect))
				&& text.contains(feature.getString(R.string.select_local_files)));
		// The negative button takes the local files route and puts the app in offline mode.
		click(dialog, R.id.view_dialog_negative);
		assertEquals(LocalResourceSelectActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
		assertTrue(CarDvApplication.getInstance().isOffline);

		feature.findViewById(R.id.car_dv).performClick();
		// A second click brings up the dialog again; its positive button takes the Wi-Fi route.
		click(AppTestSupport.latestDialog(), R.id.view_dialog_positive);
		// From API 24 on the app leaves the choice of network to the system's Wi-Fi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, AppTestSupport.nextStarted().getAction());
	}

	@Test
	public void theMallTileOpensTheMallPage() throws Exception {
		FeatureSelectActivity feature = open();
		feature.findViewById(R.id.feature_mall).performClick();
		CarDvMallActivity mall = AppTestSupport.follow(CarDvMallActivity.class, 5000);
		assertNotNull(mall);
		// With no other link chosen, the mall page receives Const.defaultLink as adWebUrl.
		assertEquals(Const.defaultLink(), mall.getIntent().getStringExtra("adWebUrl"));
	}
}

/*
 * Drives the settings page end to end under Robolectric against a local camera that serves a
 * temporary media folder. Each test seeds the camera's settings and reaches the settings hub
 * through openSettingsPage, which goes from the start page through the player page. It then taps a
 * view and polls the camera, the toasts or the started intents until the expected result appears
 * or a time limit passes. setUp must run before every test, and tearDown stops the camera
 * afterwards. openSettingsPage, started and player are public static, so other test classes can
 * reach the same page the same way.
 */
package com.teltelix.sportdv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.FeatureSelectActivity;
import com.teltelix.sportdv.activity.MainSlidingActivity;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.dv.WelcomeActivity;
import com.teltelix.sportdv.dv.utils.RequestConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	/**
	 * Started by setUp over media; its settings, read through getSetting, are what each tap must
	 * change.
	 */
	private CameraStandIn camera;
	private File media;
	/**
	 * Set by each test from openSettingsPage; tap and the view assertions read from it.
	 */
	private MainSlidingActivity hub;
	/** The player page the last openSettingsPage went through. */
	public static DV_VidoPlayerActivity player;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.idle();
		camera.stop();
	}

	/**
	 * Opens the settings page as a user does: the start page connects to the camera, and the
	 * player page's setting button opens the hub on its settings page, which then asks 3014.
	 */
	public static ActivityController<MainSlidingActivity> openSettingsPage() throws Exception {
		AppTestSupport.open(new Intent(AppTestSupport.app(), WelcomeActivity.class));
		player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 15000);
		assertNotNull("the player page opens", player);
		player.findViewById(R.id.setting_btn).performClick();
		// The hub is not created by the click itself: the intent the setting button started is
		// taken from the queue and handed to buildActivity below.
		Intent intent = started(MainSlidingActivity.class, 5000);
		assertNotNull("the setting button opens the hub", intent);
		// Captured before the hub is built so the wait below can see the page store a new list.
		// The check is by reference, so a reply equal in content to the old one still counts.
		final Object before = RequestConfigManager.getSingleton().menueList;
		ActivityController<MainSlidingActivity> hub = Robolectric.buildActivity(MainSlidingActivity.class, intent)
				.setup();
		// Waits up to 10 s for that new list, then runs a further 200 ms before handing back the
		// controller.
		assertTrue("the settings page asks the camera's state", AppTestSupport.runUntil(10000,
				() -> RequestConfigManager.getSingleton().menueList != before));
		AppTestSupport.run(200);
		return hub;
	}

	/** The next intent for cls the app started within the time, or null; others are dropped. */
	public static Intent started(Class<?> cls, long millis) throws Exception {
		// A one-element array lets the lambda hand the match out of the polling loop.
		final Intent[] found = new Intent[1];
		AppTestSupport.runUntil(millis, () -> {
			Intent next;
			// Each poll drains every intent started so far, and intents for other classes are
			// consumed and lost. For example, if WelcomeActivity and then MainSlidingActivity were
			// started, asking for MainSlidingActivity returns the second, and a later call will
			// not see the first.
			while ((next = AppTestSupport.nextStarted()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		// Still null when the time ran out with no match.
		return found[0];
	}

	private void tap(int id) {
		hub.findViewById(id).performClick();
	}

	private boolean cameraHas(String cmd, String value) throws Exception {
		// Polls for up to 5 s instead of reading once, since the change reaches the camera some
		// time after the tap; false means the camera's value never became value.
		return AppTestSupport.runUntil(5000, () -> value.equals(camera.getSetting(cmd)));
	}

	/** Presses the button of the dialog in front. */
	private static void press(int button) throws Exception {
		// Fails the test if the newest dialog is not showing, so a tap that opened no dialog is
		// caught here rather than by clicking a stale one.
		Dialog dialog = AppTestSupport.latestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
	}

	@Test
	public void showsTheCameraStateAndEachSwitchSetsIt() throws Exception {
		// Seeds TV out on and rotation off, so the first taps flip a known state.
		camera.setSetting("8807", "1");
		camera.setSetting("8805", "0");
		// The shadow Wi-Fi manager reports the camera's SSID, which the page must show in
		// wifi_name.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(camera.getSsid());
		shadowOf((WifiManager) AppTestSupport.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		hub = openSettingsPage().get();

		assertEquals(camera.getSsid(), ((TextView) hub.findViewById(R.id.wifi_name)).getText().toString());
		tap(R.id.tv_switch); // shown on: turns TV out off
		assertTrue(cameraHas("8807", "0"));
		assertEquals("Successful modification！", ShadowToast.getTextOfLatestToast());
		tap(R.id.tv_switch); // now off: turns it on again
		assertTrue(cameraHas("8807", "1"));
		tap(R.id.Rotate_Photos_switch); // shown off: turns rotation on
		assertTrue(cameraHas("8805", "1"));
		// check_download changes no camera setting. The read falls back to true, so the assertion
		// passes only if the tap stored false.
		tap(R.id.check_download); // the local pref, on by default
		assertFalse(PreferenceManager.getDefaultSharedPreferences(hub)
				.getBoolean(SettingsFragment.DOWNLOAD_BIG_FILE, true));
	}

	@Test
	public void aCameraThatLeavesSettingsOutOfItsReportIsStillShownAndSet() throws Exception {
		// The camera's report leaves out these three commands, yet the page must still show their
		// switches and send them; 2006 is seeded on, so motion detection starts on.
		camera.leaveOutOfReport("8804", "8807", "8805");
		camera.setSetting("2006", "1");
		hub = openSettingsPage().get();

		tap(R.id.motion_detection); // read from the report although 8804 is missing: on, turns off
		assertTrue(cameraHas("2006", "0"));
		tap(R.id.tv_switch);
		assertTrue(cameraHas("8807", "1"));
		assertTrue(AppTestSupport.runUntil(3000, () -> "Successful modification！".equals(ShadowToast.getTextOfLatestToast())));
		tap(R.id.Rotate_Photos_switch);
		assertTrue(cameraHas("8805", "1"));
		// Runs 500 ms more so that a delayed finish of the hub would show in isFinishing.
		AppTestSupport.run(500);
		assertFalse(hub.isFinishing());
	}

	@Test
	public void motionDetectionStopsRecordingSetsAndRecordsAgainAfterFiveSeconds() throws Exception {
		camera.setRecording(true);
		hub = openSettingsPage().get();

		tap(R.id.motion_detection);
		assertTrue(cameraHas("2006", "1"));
		assertFalse("recording stopped for the change", camera.isRecording());
		// Taken after the poll has already seen the change, so the 3.5 s bound sits below the 5 s
		// the name states.
		long set = System.currentTimeMillis();
		assertTrue(AppTestSupport.runUntil(10000, () -> camera.isRecording()));
		assertTrue("recording again after 5 s", System.currentTimeMillis() - set > 3500);
	}

	@Test
	public void audioAndAutoRecordSwitchesReadTheCamera8804AsCoded() throws Exception {
		// With 8804 at 0 both switches show on, so the tap on record_switch sends 1, the value the
		// page reads as off.
		camera.setSetting("8804", "0"); // shows both switches on
		camera.setSetting("2007", "1");
		hub = openSettingsPage().get();

		tap(R.id.check_audio); // on: sends audio off (2007)
		assertTrue(cameraHas("2007", "0"));
		tap(R.id.record_switch); // on: sends 8804 = 1, which is "off"
		assertTrue(cameraHas("8804", "1"));
	}

	@Test
	public void whenTheCameraDoesNotAnswerNoWaitDialogIsLeftUp() throws Exception {
		hub = openSettingsPage().get();
		// With the camera stopped, every following command fails, and each path must close its
		// progress dialog.
		camera.stop();

		tap(R.id.tv_switch);
		assertTrue(AppTestSupport.runUntil(5000, () -> "Failed to modify, please try again later！"
				.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse("TV out", waitDialogShown());
		tap(R.id.Rotate_Photos_switch);
		AppTestSupport.run(1000);
		assertFalse("rotate photos", waitDialogShown());
		tap(R.id.wifi_name_line);
		press(R.id.view_dialog_positive);
		AppTestSupport.run(1000);
		assertFalse("Wi-Fi name", waitDialogShown());
	}

	/**
	 * True if any ProgressDialog shown so far is still up; other dialog types, such as the rename
	 * dialog, are ignored.
	 */
	private static boolean waitDialogShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void renamingTheWifiSetsTheSsidReconnectsAndOpensTheWifiPage() throws Exception {
		hub = openSettingsPage().get();

		hub.findViewById(R.id.wifi_name_line).performClick();
		EditText name = (EditText) AppTestSupport.latestDialog().findViewById(R.id.view_dialog_edit);
		name.setText("MyCam");
		press(R.id.view_dialog_positive);
		// The new name is checked on the camera's SSID first; then the started intents are drained
		// until one opens the system Wi-Fi settings.
		assertTrue(AppTestSupport.runUntil(5000, () -> "MyCam".equals(camera.getSsid())));
		assertTrue("the Wi-Fi page opens after 3018", AppTestSupport.runUntil(5000, () -> {
			Intent next = AppTestSupport.nextStarted();
			return next != null && Settings.ACTION_WIFI_SETTINGS.equals(next.getAction());
		}));
	}

	@Test
	public void firmwareUpdateAsksFirstThenSends3013() throws Exception {
		hub = openSettingsPage().get();

		tap(R.id.Firmware_Update);
		press(R.id.view_dialog_positive);
		// With no firmware file in media, the confirmed update must end in this toast.
		assertTrue("no firmware file on the card: refused", AppTestSupport.runUntil(5000,
				() -> "升级失败".equals(ShadowToast.getTextOfLatestToast())));

		// Sixteen zero bytes under this name make the second attempt succeed; the test never
		// checks what the file contains.
		Files.write(new File(media, "FW96655A.bin").toPath(), new byte[16]);
		tap(R.id.Firmware_Update);
		press(R.id.view_dialog_positive);
		assertTrue("accepted: a notice that the app closes", AppTestSupport.runUntil(5000, () -> AppTestSupport
				.visibleText(AppTestSupport.latestDialog().getWindow().getDecorView())
				.contains(hub.getString(R.string.update_ing_alert))));
	}

	@Test
	public void factoryResetAsksFirstThenResetsTheCamera() throws Exception {
		// Seeding 8816 to 3 lets the two outcomes be told apart: cancel leaves 3, confirm makes it
		// 0.
		camera.setSetting("8816", "3");
		hub = openSettingsPage().get();

		tap(R.id.btn_tuchu);
		press(R.id.view_dialog_negative);
		AppTestSupport.run(500);
		assertEquals("cancel sends nothing", "3", camera.getSetting("8816"));
		tap(R.id.btn_tuchu);
		press(R.id.view_dialog_positive);
		assertTrue(cameraHas("8816", "0"));
		assertTrue(AppTestSupport.runUntil(3000, () -> hub.isFinishing()));
		assertEquals(hub.getString(R.string.system_reset_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unbindClearsTheBindingAndOpensTheFeaturePage() throws Exception {
		hub = openSettingsPage().get();
		// commit stores the values before the tap. Because the reads fall back to null, the test
		// passes only if unbinding stores empty strings rather than removing the keys.
		PreferenceManager.getDefaultSharedPreferences(hub).edit().putString("hdid", "H1")
				.putString("cardv_register", "R1").commit();

		tap(R.id.btn_jiechu);
		press(R.id.view_dialog_positive);
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(hub).getString("hdid", null));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(hub).getString("cardv_register", null));
		assertNotNull(started(FeatureSelectActivity.class, 2000));
	}
}

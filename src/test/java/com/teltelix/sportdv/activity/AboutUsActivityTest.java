/*
 * Checks the screen reached through the settings page's about entry. With a camera running it
 * shows the app version and the firmware the camera reports, and its button1 only toasts the
 * uninstall_wechat string. With the camera stopped, its progress dialog closes by itself and the
 * back button finishes the screen. Each test grants permissions and starts a camera on a new
 * temporary folder before it runs.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.fragment.SettingsFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
	}

	@After
	public void tearDown() throws Exception {
		// Runs the app's pending work before the camera stops, so queued camera commands do not
		// meet a closed camera.
		AppTestSupport.idle();
		camera.stop();
	}

	@Test
	public void showsTheAppVersionAndTheCameraFirmwareAndHasNoWeChatToOpen() throws Exception {
		MainSlidingActivity hub = SettingsFragmentTest.openSettingsPage().get();
		hub.findViewById(R.id.about).performClick();
		AboutUsActivity about = AppTestSupport.follow(AboutUsActivity.class, 3000);
		assertNotNull(about);

		assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		TextView firmware = (TextView) about.findViewById(R.id.textView3);
		// The firmware arrives after the screen opens, so this polls for up to 5 s before checking
		// the whole label.
		assertTrue(AppTestSupport.runUntil(5000, () -> firmware.getText().toString().endsWith("FW:STANDIN-DV-1.0")));
		assertEquals("Sport camera FW:STANDIN-DV-1.0", firmware.getText().toString());

		about.findViewById(R.id.button1).performClick();
		assertEquals(about.getString(R.string.uninstall_wechat), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withTheCameraGoneTheWaitDialogGoesAndTheScreenCanBeLeft() throws Exception {
		MainSlidingActivity hub = SettingsFragmentTest.openSettingsPage().get();
		// The camera goes before the about screen opens; the 500 ms run lets the app see it is
		// gone.
		camera.stop();
		AppTestSupport.run(500);
		hub.findViewById(R.id.about).performClick();
		AboutUsActivity about = AppTestSupport.follow(AboutUsActivity.class, 3000);
		Dialog wait = AppTestSupport.latestDialog();
		assertTrue(wait instanceof ProgressDialog);
		// With no camera to answer, the wait dialog must close on its own; 20 s leaves room for
		// the app's wait to run out.
		assertTrue(AppTestSupport.runUntil(20000, () -> !wait.isShowing()));
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());
	}
}

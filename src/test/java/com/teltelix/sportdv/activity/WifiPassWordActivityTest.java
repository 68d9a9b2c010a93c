/*
 * Tests the screen that changes the camera's Wi-Fi password, reached from the settings page while
 * the phone reports being on the camera's network. A valid, confirmed password must reach the
 * camera, clear the field and lead to the system Wi-Fi settings. Passwords of the wrong length, or
 * typed differently twice, are refused with a toast and leave the camera's passphrase unchanged.
 * save() fills both fields and presses the save action, so every case takes the same validation
 * path.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class WifiPassWordActivityTest {

	private CameraStandIn camera;
	private WifiPassWordActivity screen;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		WifiInfo info = ShadowWifiInfo.newInstance(); // the phone is on the camera's Wi-Fi
		shadowOf(info).setSSID(camera.getSsid());
		// Set on the WifiManager shadow so the screen reads the camera's SSID as the current
		// connection; the name field is checked against it below.
		shadowOf((WifiManager) AppTestSupport.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		MainSlidingActivity hub = SettingsFragmentTest.openSettingsPage().get();
		hub.findViewById(R.id.wifi_password).performClick();
		screen = AppTestSupport.follow(WifiPassWordActivity.class, 3000);
		assertNotNull(screen);
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.idle();
		camera.stop();
	}

	private void save(String password, String again) {
		((EditText) screen.findViewById(R.id.modify_wifi_password)).setText(password);
		((EditText) screen.findViewById(R.id.wifi_password_again)).setText(again);
		// txt_right is the save action; both validation and the camera command start from this
		// click.
		screen.findViewById(R.id.txt_right).performClick();
	}

	@Test
	public void savesTheNewPasswordReconnectsAndOpensTheWifiPage() throws Exception {
		assertEquals(camera.getSsid(), ((TextView) screen.findViewById(R.id.wifi_name_modify)).getText().toString());

		save("abcd1234", "abcd1234");
		// Polls the camera until it holds the new passphrase, because the command is sent
		// asynchronously.
		assertTrue(AppTestSupport.runUntil(5000, () -> "abcd1234".equals(camera.getPassphrase())));
		// Keeps checking started intents for up to five seconds until one opens the system Wi-Fi
		// settings.
		assertTrue("the Wi-Fi page opens after 3018", AppTestSupport.runUntil(5000, () -> {
			Intent next = AppTestSupport.nextStarted();
			return next != null && Settings.ACTION_WIFI_SETTINGS.equals(next.getAction());
		}));
		// The password field is emptied after a successful save.
		assertEquals("", ((EditText) screen.findViewById(R.id.modify_wifi_password)).getText().toString());
	}

	@Test
	public void refusesAPasswordOutside8To16OrNotTypedTwiceAlike() throws Exception {
		// Seven characters is one short of the eight-character minimum, and the seventeen below is
		// one over sixteen; both give wifi_too_long.
		save("abc1234", "abc1234");
		assertEquals(screen.getString(R.string.wifi_too_long), ShadowToast.getTextOfLatestToast());
		save("abcdefgh123456789", "abcdefgh123456789");
		assertEquals(screen.getString(R.string.wifi_too_long), ShadowToast.getTextOfLatestToast());
		// Sixteen characters is in range, but the second entry differs in its last character, so
		// the mismatch message is shown.
		save("abcdefgh12345678", "abcdefgh12345679");
		assertEquals(screen.getString(R.string.wifi_password_inconsistent), ShadowToast.getTextOfLatestToast());
		AppTestSupport.run(500);
		// After half a second, none of the three attempts has reached the camera, whose passphrase
		// is still 12345678.
		assertEquals("12345678", camera.getPassphrase());
	}
}

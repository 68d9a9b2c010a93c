/*
 * Drives the camera registration screen: a code typed into its field is sent to the server, and
 * the result shows as a toast and a right-or-wrong mark. The next button moves on to choosing the
 * camera's Wi-Fi. Each test opens a fresh activity after permissions are granted. Only the refusal
 * test starts a server, so the unreachable case runs with none started, and tearDown stops a
 * server only when one exists.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CompanyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class RegisterCarDvActivityTest {

	/**
	 * Set only by the test that needs a reachable server and null otherwise, which is why tearDown
	 * checks it before stopping.
	 */
	private CompanyServerStandIn server;

	@Before
	public void setUp() {
		AppTestSupport.grantPermissions();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Opens a fresh registration screen from an explicit intent on the application context, so no
	 * state carries over between tests.
	 */
	private static RegisterCarDvActivity open() throws Exception {
		return (RegisterCarDvActivity) AppTestSupport.open(new Intent(AppTestSupport.app(), RegisterCarDvActivity.class));
	}

	@Test
	public void aFullCodeIsSentAndTheRefusalShowsItsMark() throws Exception {
		server = AppTestSupport.startServer(AppTestSupport.tempDir(), AppTestSupport.tempDir());
		RegisterCarDvActivity register = open();
		EditText code = (EditText) register.findViewById(R.id.register_num);
		View mark = register.findViewById(R.id.iv_duiorcuo);

		// Three characters must not trigger a send: a second of run time passes and still no toast
		// has appeared.
		code.setText("123");
		AppTestSupport.run(1000);
		assertNull("nothing is sent before the code has its length", ShadowToast.getLatestToast());

		// Appending 45 to 123 leaves 1234, so the field keeps only four characters, and reaching
		// four is what sends the code.
		code.append("45");
		assertEquals("the field takes four characters", "1234", code.getText().toString());
		// The server's answer arrives asynchronously, so the test polls for up to ten seconds for
		// the refusal toast, which must quote the code that was sent.
		assertTrue(AppTestSupport.runUntil(10000, () -> ShadowToast.getLatestToast() != null));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("1234"));
		assertEquals(View.VISIBLE, mark.getVisibility());
		// The mark must be drawn from the error drawable, checked through the resource id its
		// background was created from.
		assertEquals(R.drawable.error, shadowOf(mark.getBackground()).getCreatedFromResId());
		// A refusal stores nothing useful under CARDV_REGISTER, so the app still treats the camera
		// as unregistered.
		assertEquals("still unregistered", "",
				PreferenceManager.getDefaultSharedPreferences(register).getString(RegisterCarDvActivity.CARDV_REGISTER, ""));
	}

	@Test
	public void withTheServerUnreachableTheCodeIsClearedToTryAgain() throws Exception {
		RegisterCarDvActivity register = open();
		EditText code = (EditText) register.findViewById(R.id.register_num);
		code.setText("1234");
		// Without a server the request fails rather than being refused, and that can take longer,
		// so up to twenty seconds are allowed.
		assertTrue(AppTestSupport.runUntil(20000, () -> ShadowToast.getLatestToast() != null));
		assertEquals(register.getString(R.string.register_network_error), ShadowToast.getTextOfLatestToast());
		// After the network error the field is emptied and the mark stays hidden, so the user can
		// type the code again.
		assertEquals("", code.getText().toString());
		assertEquals(View.INVISIBLE, register.findViewById(R.id.iv_duiorcuo).getVisibility());
	}

	@Test
	public void nextGoesOnToChooseTheCamerasWifi() throws Exception {
		RegisterCarDvActivity register = open();
		register.findViewById(R.id.bnt_xyb).performClick();
		// From API 24 on selectWifiActivity hands the choice to the system's Wi-Fi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, AppTestSupport.nextStarted().getAction());
		// Moving on also closes the registration screen.
		assertTrue(register.isFinishing());
	}
}

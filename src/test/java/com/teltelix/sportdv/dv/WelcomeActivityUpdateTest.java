/*
 * Checks the update offer on the welcome page. The server publishes apk files from a folder, and a
 * build with the same number as the app must bring no offer, while a higher one brings up a
 * SweetAlertDialog. Its confirm button must hand the apk's URL to the system DownloadManager, and
 * nothing more. External storage is marked mounted before each test.
 */
package com.teltelix.sportdv.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.view.SweetAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.CompanyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityUpdateTest {

	private CompanyServerStandIn server;
	private File apks;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		// Mounted, so the update path finds external storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apks = AppTestSupport.tempDir();
		server = AppTestSupport.startServer(AppTestSupport.tempDir(), apks);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the first shown SweetAlertDialog that is still showing, or null; other kinds of
	 * dialog are ignored.
	 */
	private static SweetAlertDialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof SweetAlertDialog && dialog.isShowing()) {
				return (SweetAlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void onlyANewerBuildIsOfferedAndItsDownloadIsHandedToTheDownloadManager() throws Exception {
		// sportdv-1 counts as the build already installed, so after three seconds no offer may be
		// showing.
		Files.write(new File(apks, "sportdv-1.apk").toPath(), new byte[] { 1 });
		AppTestSupport.open(new Intent(AppTestSupport.app(), WelcomeActivity.class));
		AppTestSupport.run(3000);
		assertEquals("the same build is no update", null, updateDialog());

		// Once sportdv-2 is published and the page is opened again, the offer must appear.
		Files.write(new File(apks, "sportdv-2.apk").toPath(), new byte[] { 2 });
		AppTestSupport.open(new Intent(AppTestSupport.app(), WelcomeActivity.class));
		assertTrue(AppTestSupport.runUntil(10000, () -> updateDialog() != null));
		SweetAlertDialog ask = updateDialog();
		assertTrue(AppTestSupport.visibleText(ask.getWindow().getDecorView()).contains("Version Update"));
		// Robolectric's DownloadManager refuses a folder that is not a standard one from API 29 on,
		// as Android does only for apps without the old storage; this app targets API 23 and
		// keeps it. The confirmation is pressed as on an API 28 device.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		try {
			ask.findViewById(R.id.view_sweet_confirm).performClick();
		} finally {
			// Restored in finally, so a failed click cannot leave later tests on API 28.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}

		DownloadManager downloads = (DownloadManager) AppTestSupport.app().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(downloads);
		// Exactly one request, for the sportdv-2 apk under the server's /apk path.
		assertEquals(1, shadow.getRequestCount());
		assertEquals(server.baseUrl() + "/apk/sportdv-2.apk", shadowOf(shadow.getRequest(0)).getUri().toString());
	}
}

package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.amap.api.location.LocationManagerProxy;
import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.CompanyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private CompanyServerStandIn server;
	private File apks;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		apks = AppTestSupport.tempDir();
		server = AppTestSupport.startServer(AppTestSupport.tempDir(), apks);
	}

	@After
	public void tearDown() {
		server.stop();
		if (main != null) {
			// The start page's location request outlives it; end it so no later test meets it.
			LocationManagerProxy.getInstance(main).destroy();
		}
	}

	private Activity open() throws Exception {
		main = AppTestSupport.open(new Intent(AppTestSupport.app(), MainActivity.class));
		return main;
	}

	/** A newer build on the server, named as the stand-in reads its version code. */
	private byte[] newerApk() throws Exception {
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(new File(apks, "sportdv-2.apk").toPath(), bytes);
		return bytes;
	}

	private static Dialog updateDialog() throws Exception {
		final String ask = AppTestSupport.app().getString(R.string.check_update_info);
		assertTrue(AppTestSupport.runUntil(10000, () -> AppTestSupport.latestDialog() != null
				&& AppTestSupport.visibleText(AppTestSupport.latestDialog().getWindow().getDecorView()).contains(ask)));
		return AppTestSupport.latestDialog();
	}

	@Test
	public void showsTheVersionAndGoesOnToTheSplashPage() throws Exception {
		Activity main = open();
		assertTrue(AppTestSupport.visibleText(main.getWindow().getDecorView()).contains("1.0"));
		assertNotNull(AppTestSupport.follow(SplashActivity.class, 10000));
	}

	@Test
	public void aNewerBuildIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		byte[] apk = newerApk();
		open();
		updateDialog().findViewById(R.id.view_dialog_positive).performClick();
		final ProgressDialog progress = (ProgressDialog) AppTestSupport.latestDialog();
		assertTrue(progress.isShowing());

		final Intent[] install = new Intent[1];
		assertTrue(AppTestSupport.runUntil(15000, () -> {
			Intent next = AppTestSupport.nextStarted();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install[0] = next;
			}
			return install[0] != null;
		}));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		assertEquals(apk.length, progress.getMax());
		assertEquals(apk.length, progress.getProgress());
		assertTrue(AppTestSupport.runUntil(2000, () -> !progress.isShowing()));
	}

	@Test
	public void skippingOrAFailedDownloadGoesOnToTheSplashPage() throws Exception {
		newerApk();
		open();
		updateDialog().findViewById(R.id.view_dialog_negative).performClick();
		assertNotNull(AppTestSupport.follow(SplashActivity.class, 5000));

		open();
		Dialog ask = updateDialog();
		new File(apks, "sportdv-2.apk").delete();
		ask.findViewById(R.id.view_dialog_positive).performClick();
		assertNotNull(AppTestSupport.follow(SplashActivity.class, 10000));
		assertEquals(AppTestSupport.app().getString(R.string.download_apk_failed), ShadowToast.getTextOfLatestToast());
	}
}

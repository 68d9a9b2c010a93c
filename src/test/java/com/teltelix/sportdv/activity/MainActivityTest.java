/*
 * Tests the start page against a company update server started on two temp folders, the second
 * being apks, from which it serves builds. open records the activity in main so that tearDown can
 * end the location request the start page begins. The tests check that the version shows and the
 * splash page follows, that a newer build downloads with progress and reaches the installer, that
 * skipping or a failed download still leads to the splash page, and that an update answer arriving
 * after the three-second wait is ignored.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.LocationManagerProxy;
import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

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
		// The first temp folder goes to the server for its other content; apks is where newerApk
		// places builds.
		server = AppTestSupport.startServer(AppTestSupport.tempDir(), apks);
	}

	@After
	public void tearDown() {
		server.stop();
		// main stays null in the slow-server test, which builds its activity directly, so no
		// location request is ended there.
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
		// Fills 20000 bytes with a repeating 0 to 255 pattern, so the byte-for-byte check below
		// catches a truncated or shifted download.
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		// Per the comment above, the server reads version code 2 from this file name.
		Files.write(new File(apks, "sportdv-2.apk").toPath(), bytes);
		return bytes;
	}

	private static Dialog updateDialog() throws Exception {
		// Waits up to 10 s for a dialog whose visible text contains the update question, so some
		// other dialog cannot satisfy the wait.
		final String ask = AppTestSupport.app().getString(R.string.check_update_info);
		assertTrue(AppTestSupport.runUntil(10000, () -> AppTestSupport.latestDialog() != null
				&& AppTestSupport.visibleText(AppTestSupport.latestDialog().getWindow().getDecorView()).contains(ask)));
		return AppTestSupport.latestDialog();
	}

	@Test
	public void showsTheVersionAndGoesOnToTheSplashPage() throws Exception {
		Activity main = open();
		// 1.0 is the version name the start page shows for the build under test.
		assertTrue(AppTestSupport.visibleText(main.getWindow().getDecorView()).contains("1.0"));
		assertNotNull(AppTestSupport.follow(SplashActivity.class, 10000));
	}

	@Test
	public void aNewerBuildIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		byte[] apk = newerApk();
		open();
		updateDialog().findViewById(R.id.view_dialog_positive).performClick();
		// The positive click replaces the update dialog with a progress dialog, so the latest
		// dialog taken right afterwards is that one.
		final ProgressDialog progress = (ProgressDialog) AppTestSupport.latestDialog();
		assertTrue(progress.isShowing());

		final Intent[] install = new Intent[1];
		// Each polling round takes the next started intent and keeps it only if it is a VIEW
		// intent; others, such as the splash page, are dropped.
		assertTrue(AppTestSupport.runUntil(15000, () -> {
			Intent next = AppTestSupport.nextStarted();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install[0] = next;
			}
			return install[0] != null;
		}));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer's data URI points at the saved file, which must match the served bytes
		// exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		// Both max and progress equal the 20000-byte length, so progress was counted in bytes and
		// reached the end.
		assertEquals(apk.length, progress.getMax());
		assertEquals(apk.length, progress.getProgress());
		assertTrue(AppTestSupport.runUntil(2000, () -> !progress.isShowing()));
	}

	@Test
	public void skippingOrAFailedDownloadGoesOnToTheSplashPage() throws Exception {
		newerApk();
		open();
		// The negative button skips the update.
		updateDialog().findViewById(R.id.view_dialog_negative).performClick();
		assertNotNull(AppTestSupport.follow(SplashActivity.class, 5000));

		open();
		Dialog ask = updateDialog();
		// Deleting the build after it was offered makes the download that follows fail.
		new File(apks, "sportdv-2.apk").delete();
		ask.findViewById(R.id.view_dialog_positive).performClick();
		assertNotNull(AppTestSupport.follow(SplashActivity.class, 10000));
		assertEquals(AppTestSupport.app().getString(R.string.download_apk_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUpdateAnswerAfterTheThreeSecondWaitIsLeftAlone() throws Exception {
		// A slow server: it offers a newer build only after the start page moved on.
		server.stop();
		URI uri = URI.create(Const.SERVER);
		try (ServerSocket slow = new ServerSocket()) {
			// Address reuse lets the bind succeed right after the previous server closed the same
			// port.
			slow.setReuseAddress(true);
			slow.bind(new InetSocketAddress(uri.getHost(), uri.getPort()));
			// The activity is only created; its update request waits on the slow socket, which has
			// not accepted it yet.
			Robolectric.buildActivity(MainActivity.class, new Intent(AppTestSupport.app(), MainActivity.class)).create();
			// Advancing the clock 3100 ms, just past the three-second wait, then idling for 20 ms
			// lets the page move on to the splash page before any answer arrives.
			ShadowSystemClock.advanceBy(Duration.ofMillis(3100));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			assertEquals(SplashActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
			// Offers version code 2 with an empty url.
			byte[] body = "{\"versionCode\":\"2\",\"url\":\"\"}".getBytes(StandardCharsets.UTF_8);
			// accept waits at most 3000 ms, so the loop ends once no new request has arrived for
			// three seconds.
			slow.setSoTimeout(3000);
			try {
				while (true) {
					try (Socket request = slow.accept()) {
						BufferedReader head = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
						// Reads the request headers up to the blank line before answering; the
						// body of the request is not read.
						for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine()) {
						}
						// Content-Length lets the client read the body without waiting for the
						// connection to close.
						request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
								+ body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
						request.getOutputStream().write(body);
					} catch (SocketException gone) {
						// A try the app already gave up on.
					}
				}
			} catch (SocketTimeoutException answered) {
			}
		}
		// Runs 2000 ms more so any late handling of the answer would have shown by now.
		AppTestSupport.run(2000);
		assertNull("no update offer on the closed start page", AppTestSupport.latestDialog());
		assertNull(AppTestSupport.nextStarted());
	}
}

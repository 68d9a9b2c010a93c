/*
 * Sends pushes from the camera over the app's event socket while the player page is in front, and
 * checks what the application does with each: starting and stopping recording on the camera,
 * storage and battery states, and the disconnect dialog. setUp opens the player on the live
 * address, then connects the socket and waits until the camera counts one client and the
 * application reports a connection, so every push has a listener. Reactions happen off the test
 * thread, so each check polls with a time limit.
 */
package com.teltelix.sportdv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.MainSlidingActivity;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.utils.DeviceSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

/** The camera's pushes on its event socket, as the app reacts with the player page in front. */
@RunWith(RobolectricTestRunner.class)
public class CarDvApplicationSocketTest {

	private CameraStandIn camera;
	private DV_VidoPlayerActivity player;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		// The player opens before the socket connects, so it is the page in front when pushes
		// arrive.
		DV_VidoPlayerActivity.start(AppTestSupport.app(), DeviceSingleton.getSingleton().livingAddress(), null, 0, true);
		player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 2000);
		CarDvApplication.getInstance().connectSocket();
		assertTrue(AppTestSupport.runUntil(5000, () -> camera.getClientCount() == 1 && CarDvApplication.getInstance().isConnect()));
	}

	@After
	public void tearDown() {
		camera.stop();
	}

	@Test
	public void pushedRecordStartAndStopAreSentToTheCamera() throws Exception {
		// The test expects push 1 to start recording and push 2 to stop it, and the camera and
		// DeviceSingleton must agree each time.
		camera.push(1);
		assertTrue(AppTestSupport.runUntil(5000, () -> camera.isRecording() && DeviceSingleton.getSingleton().isRecording()));
		camera.push(2);
		assertTrue(AppTestSupport.runUntil(5000, () -> !camera.isRecording() && !DeviceSingleton.getSingleton().isRecording()));
	}

	@Test
	public void pushedStorageAndBatteryStates() throws Exception {
		camera.push(-7);
		assertTrue(AppTestSupport.runUntil(3000, () -> DeviceSingleton.getSingleton().storgeStatus == DeviceSingleton.StorgeStatusFull));
		camera.push(-3);
		assertTrue(AppTestSupport.runUntil(3000, () -> DeviceSingleton.getSingleton().storgeStatus == DeviceSingleton.StorgeStatusEmpty));
		camera.push(-25);
		assertTrue(AppTestSupport.runUntil(3000, () -> AppTestSupport.app().getString(R.string.battery_low).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aPushedDisconnectOrABrokenSocketShowsTheDisconnectDialog() throws Exception {
		camera.push(6);
		assertTrue(AppTestSupport.runUntil(3000, () -> disconnectDialogShowing()));
		// After the disconnect push, the storage state is expected to be back at 0.
		assertEquals(0, DeviceSingleton.getSingleton().storgeStatus);

		// The old dialog is dismissed first, so the next check can only pass on a new dialog shown
		// for the broken socket.
		AppTestSupport.latestDialog().dismiss();
		camera.disconnectClients();
		assertTrue(AppTestSupport.runUntil(3000, () -> !CarDvApplication.getInstance().isConnect() && disconnectDialogShowing()));
		assertFalse(CarDvApplication.getInstance().isConnect());
	}

	@Test
	public void aPushWhileARecordStartIsPendingLeavesNoWaitDialogUp() throws Exception {
		camera.push(1);
		// The storage push comes while the record start from push 1 may still be waiting for the
		// camera's answer; afterwards, no ProgressDialog may still be showing.
		Thread.sleep(300);
		camera.push(-7);
		assertTrue(AppTestSupport.runUntil(5000, () -> camera.isRecording() && DeviceSingleton.getSingleton().isRecording()));
		AppTestSupport.run(300);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("a wait dialog is left up", d instanceof ProgressDialog && d.isShowing());
		}
	}

	@Test
	public void theDisconnectDialogShowsOnThePageInFrontEachTime() throws Exception {
		camera.push(6);
		assertTrue(AppTestSupport.runUntil(3000, () -> disconnectDialogShowing()));
		// The positive button closes the dialog; the socket is then connected again so that a
		// second disconnect can be pushed.
		AppTestSupport.latestDialog().findViewById(R.id.view_dialog_positive).performClick();
		CarDvApplication.getInstance().connectSocket();
		assertTrue(AppTestSupport.runUntil(5000, () -> CarDvApplication.getInstance().isConnect()));

		// The setting button brings the hub in front; the dialog from the next push must share the
		// hub's window token, so it is attached to that page and not to the player.
		player.findViewById(R.id.setting_btn).performClick();
		MainSlidingActivity hub = AppTestSupport.follow(MainSlidingActivity.class, 2000);
		AppTestSupport.idle();
		camera.push(6);
		assertTrue(AppTestSupport.runUntil(3000, () -> disconnectDialogShowing()));
		assertSame(hub.getWindow().getAttributes().token, AppTestSupport.latestDialog().getWindow().getAttributes().token);
		AppTestSupport.idle();
	}

	/**
	 * A dismissed dialog counts as not showing, so a stale one never matches.
	 */
	private static boolean disconnectDialogShowing() {
		Dialog d = AppTestSupport.latestDialog();
		return d != null && d.isShowing() && AppTestSupport.visibleText(d.getWindow().getDecorView()).contains("To connect");
	}
}

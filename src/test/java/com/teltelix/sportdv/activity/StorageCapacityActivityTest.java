/*
 * Exercises the storage screen reached from the settings page: its free-space and capacity
 * figures, and formatting the card with and without a recording in progress. setUp starts a camera
 * serving a temporary media folder that holds two photos and one video, so counts and emptiness
 * can be checked on disk. Each test opens the hub itself. The first test also visits the resource
 * page, so the photo count is loaded before the storage screen is opened. tearDown drains pending
 * work before the camera stops.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.fragment.SettingsFragmentTest;
import com.teltelix.sportdv.utils.DeviceSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class StorageCapacityActivityTest {

	private CameraStandIn camera;
	private File media;
	private MainSlidingActivity hub;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
		// Files.write does not create folders, so these writes rely on startCamera having made
		// PHOTO and MOVIE. Two photos and one video give the counts checked below and the files a
		// format must remove.
		Files.write(new File(media, "PHOTO/2024_0101_100000_001.JPG").toPath(), new byte[4096]);
		Files.write(new File(media, "PHOTO/2024_0101_100100_002.JPG").toPath(), new byte[4096]);
		Files.write(new File(media, "MOVIE/2024_0101_100200_003.MOV").toPath(), new byte[65536]);
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.idle();
		camera.stop();
	}

	private StorageCapacityActivity openStorage() throws Exception {
		// The Format_card row on the settings page leads to the storage screen, which is followed
		// for up to three seconds.
		hub.findViewById(R.id.Format_card).performClick();
		StorageCapacityActivity screen = AppTestSupport.follow(StorageCapacityActivity.class, 3000);
		assertNotNull(screen);
		return screen;
	}

	private static String text(StorageCapacityActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsFreeSpaceWhatFitsAndTheCountsOfTheResourcePage() throws Exception {
		hub = SettingsFragmentTest.openSettingsPage().get();
		hub.findViewById(R.id.resBtnLayout).performClick(); // the resource page loads the card
		// Polls until the resource page has counted both photos, so the storage screen can show 2
		// instead of a count that has not loaded yet.
		assertTrue(AppTestSupport.runUntil(8000, () -> hub.getResGroupFragment().getPhotoSize() == 2));
		// Back to the settings page, with half a second for the page switch before its row is
		// clicked.
		hub.findViewById(R.id.settingBtnLayout).performClick();
		AppTestSupport.run(500);
		StorageCapacityActivity screen = openStorage();
		// Waits until the minutes line has been filled in, taken as the sign that the capacity
		// figures have arrived.
		assertTrue(AppTestSupport.runUntil(5000, () -> text(screen, R.id.tv_despAll).contains("minutes")));

		assertEquals("Current 2 pictures", text(screen, R.id.tv_des));
		assertEquals("Current 1 videos", text(screen, R.id.tv_desp));
		// Free space in gigabytes is usable bytes divided by 2^30, so 10737418240 bytes gives
		// 10.0. The label's Available prefix and G suffix are stripped before parsing. A drift of
		// 0.2 is allowed because free space can change between the two reads.
		double gb = media.getUsableSpace() / 1073741824.0;
		assertEquals(gb, Double.parseDouble(text(screen, R.id.tv_size).replaceAll("^Available|G$", "")), 0.2);
		// The expected photo count is usable bytes divided by CameraStandIn.BYTES_PER_PHOTO,
		// within 100. Minutes below use BYTES_PER_RECORD_MINUTE, within 10, for the same drift.
		assertEquals(media.getUsableSpace() / CameraStandIn.BYTES_PER_PHOTO,
				number("Can store up to (\\d+) pictures", text(screen, R.id.tv_desAll)), 100);
		assertEquals(media.getUsableSpace() / CameraStandIn.BYTES_PER_RECORD_MINUTE,
				number("Can store up to (\\d+) minutes", text(screen, R.id.tv_despAll)), 10);
		// The newest dialog is the one shown while the figures load, and it must have been
		// dismissed.
		assertFalse("the wait dialog goes", AppTestSupport.latestDialog().isShowing());
	}

	private static long number(String pattern, String text) {
		// matches() requires the whole text to fit the pattern, so extra words fail the assertion,
		// which then prints the text.
		Matcher m = Pattern.compile(pattern).matcher(text);
		assertTrue(text, m.matches());
		return Long.parseLong(m.group(1));
	}

	@Test
	public void formatAsksThenEmptiesTheCardAndRecordsAgain() throws Exception {
		hub = SettingsFragmentTest.openSettingsPage().get();
		StorageCapacityActivity screen = openStorage();
		AppTestSupport.run(1000);

		screen.findViewById(R.id.formatt_button).performClick();
		// Cancel comes first, and the negative button must leave both photos in place.
		AppTestSupport.latestDialog().findViewById(R.id.view_dialog_negative).performClick();
		AppTestSupport.run(500);
		assertEquals("cancel keeps the card", 2, new File(media, "PHOTO").list().length);

		screen.findViewById(R.id.formatt_button).performClick();
		AppTestSupport.latestDialog().findViewById(R.id.view_dialog_positive).performClick();
		// The screen finishes once the format is done. Both folders must then exist but be empty,
		// because list() returns null for a missing folder and the length check would throw.
		assertTrue(AppTestSupport.runUntil(5000, () -> screen.isFinishing()));
		assertEquals(0, new File(media, "PHOTO").list().length);
		assertEquals(0, new File(media, "MOVIE").list().length);
		assertEquals(screen.getString(R.string.format_success), ShadowToast.getTextOfLatestToast());
		// isAfterFormat stays set on the shared device state after the screen has gone.
		assertTrue(DeviceSingleton.getSingleton().isAfterFormat);
		// Allows up to eight seconds for the camera to be recording again after the format.
		assertTrue("recording again", AppTestSupport.runUntil(8000, () -> camera.isRecording()));
	}

	@Test
	public void whileRecordingFormatOnlyWarnsAndLeavesNoWaitDialog() throws Exception {
		hub = SettingsFragmentTest.openSettingsPage().get();
		StorageCapacityActivity screen = openStorage();
		AppTestSupport.run(1000);
		// Waits until the app's shared state shows recording before a format is tried.
		camera.push(1); // recording started on the camera
		assertTrue(AppTestSupport.runUntil(5000, () -> DeviceSingleton.getSingleton().isRecording()));

		screen.findViewById(R.id.formatt_button).performClick();
		// Confirming must be refused with the warning text instead of starting a format.
		AppTestSupport.latestDialog().findViewById(R.id.view_dialog_positive).performClick();
		AppTestSupport.run(500);
		assertEquals("请先停止录像", ShadowToast.getTextOfLatestToast());
		// The newest dialog must not be showing, which proves no wait dialog was left up after the
		// refusal.
		Dialog front = AppTestSupport.latestDialog();
		assertFalse("no wait dialog left up", front.isShowing());
		// Both photos are still on disk.
		assertEquals(2, new File(media, "PHOTO").list().length);
	}
}

/*
 * Tests the locked-video list against a CameraStandIn that serves a temp media folder; the camera
 * is started before each test and stopped after it. Each test reaches the list through the hub's
 * lock button and builds the activity from the intent the hub started, which keeps a controller
 * for its lifecycle. The tests cover listing, playing and downloading a locked video, deleting one
 * in edit mode along with the service unbinding on destroy, and the empty page when the card holds
 * no locked video.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.entity.Video;
import com.teltelix.sportdv.fragment.ResGroupFragmentTest;
import com.teltelix.sportdv.fragment.SettingsFragmentTest;
import com.teltelix.sportdv.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CameraStandIn;

/**
 * Fixes the screen at 360 by 800 dp for every test in this class, so the grid's layout, and with
 * it the cells found by lookup, is the same on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LockVideoActivityTest {

	/**
	 * Name of the locked video that ResGroupFragmentTest.fillCard writes to the card.
	 */
	private static final String LOCKED = ResGroupFragmentTest.LOCKED;
	private CameraStandIn camera;
	private File media;

	@Before
	public void setUp() throws Exception {
		media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
	}

	@After
	public void tearDown() {
		camera.stop();
	}

	private ActivityController<LockVideoActivity> openFromTheHub() throws Exception {
		ResGroupFragmentTest.openHub().get().findViewById(R.id.lock_button).performClick();
		// Waits up to 2000 ms for the hub to start the list. setup then runs it through create,
		// start and resume, so it is live when returned.
		return Robolectric.buildActivity(LockVideoActivity.class,
				SettingsFragmentTest.started(LockVideoActivity.class, 2000)).setup();
	}

	@Test
	public void listsPlaysAndDownloadsTheLockedVideos() throws Exception {
		ResGroupFragmentTest.fillCard(media);
		// Slows the camera's file transfer, so the download is still running when the cell's
		// download view is checked.
		camera.setFileRate(100000);
		// The create listener may fire off the test thread, so a copy-on-write list lets it add
		// safely while the loop below iterates.
		final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
		LockVideoActivity lock = openFromTheHub().get();
		View root = lock.getWindow().getDecorView();
		AppTestSupport.run(300);
		final View cell = ResGroupFragmentTest.cell(root, LOCKED);
		assertEquals("2024/01/04", ResGroupFragmentTest.text(cell, R.id.iv_date));
		// The HD file on the same card is not listed, so only locked videos appear here.
		assertEquals(null, ResGroupFragmentTest.cell(root, ResGroupFragmentTest.HD));

		DV_VidoPlayerActivity player = ResGroupFragmentTest.tapToPlay(root, LOCKED);
		// The player streams from the camera's CARDV/EVENT folder, not from a local copy.
		assertEquals(Const.hostString + "/CARDV/EVENT/" + LOCKED, player.getIntent().getStringExtra("itemLocation"));
		final String local = Const.VIDEO_PATH + LOCKED;
		// Registers a 2000 ms duration for the local path, so the app's duration read on the
		// downloaded file succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(2000, 0));
		player.findViewById(R.id.download_btn).performClick();
		// Finishing the player returns to the list, where the cell shows the download.
		player.finish();
		assertTrue(AppTestSupport.runUntil(3000,
				() -> cell.findViewById(R.id.video_download).getVisibility() == View.VISIBLE));
		assertTrue(AppTestSupport.runUntil(10000,
				() -> ((Video) cell.findViewById(R.id.grid_item).getTag()).getProgress() == 150));
		// The local file must hold all 200000 bytes, so the download ran to the end.
		assertEquals(200000, new File(local).length());
		ShadowContentResolver resolver = shadowOf(lock.getContentResolver());
		assertTrue(AppTestSupport.runUntil(5000, () -> !resolver.getInsertStatements().isEmpty()));
		// The app's first media store insert must carry the local path in _data.
		assertEquals(local, resolver.getInsertStatements().get(0).getContentValues().getAsString("_data"));
		MediaPlayer read = null;
		// Keeps the last player whose data source is the local file, that is, the one the app
		// opened to read the duration.
		for (MediaPlayer p : players) {
			read = DataSource.toDataSource(local).equals(shadowOf(p).getDataSource()) ? p : read;
		}
		assertEquals("the player read for the duration is released", ShadowMediaPlayer.State.END, shadowOf(read).getState());
	}

	@Test
	public void editModeDeletesALockedVideoOnTheCameraAndClosingUnbindsTheService() throws Exception {
		ResGroupFragmentTest.fillCard(media);
		ActivityController<LockVideoActivity> controller = openFromTheHub();
		LockVideoActivity lock = controller.get();
		AppTestSupport.run(300);
		View edit = lock.findViewById(R.id.img_right);
		assertEquals("the edit icon shows", View.VISIBLE, edit.getVisibility());
		edit.performClick();
		ResGroupFragmentTest.cell(lock.getWindow().getDecorView(), LOCKED).findViewById(R.id.grid_item).performClick();
		lock.findViewById(R.id.txt_delete).performClick();
		// Confirms the delete dialog through its conform button.
		ResGroupFragmentTest.answer(lock.getString(R.string.conform));
		assertTrue(AppTestSupport.runUntil(5000, () -> lock.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
		// The deletion reaches the camera's card: the EVENT file is gone from the served folder.
		assertFalse(new File(media, "EVENT/" + LOCKED).exists());

		// Counting bound connections before destroy and expecting exactly one fewer after it shows
		// the activity unbinds its own connection and nothing more.
		int bound = shadowOf(AppTestSupport.app()).getBoundServiceConnections().size();
		controller.pause().stop().destroy();
		assertEquals(bound - 1, shadowOf(AppTestSupport.app()).getBoundServiceConnections().size());
	}

	@Test
	public void withNoLockedVideosItShowsTheEmptyPage() throws Exception {
		// No fillCard here, so the camera has no locked videos to list.
		LockVideoActivity lock = openFromTheHub().get();
		assertEquals(View.VISIBLE, lock.findViewById(R.id.empty_view).getVisibility());
	}
}
